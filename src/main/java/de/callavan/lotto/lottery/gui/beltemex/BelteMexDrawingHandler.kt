/*
 * Shows one BelteMexDrawing in two places: fillView updates a list row that may already hold a
 * warning view from an earlier fill, and showDetails builds an ordered map of labels to HTML text
 * for a PropertiesDialog. Numbers are formatted by BelteMexNumberFormatter and
 * BelteMexTicketFormatter, and amounts by BelteMexPrizeFormatter. isFlag decides what both views
 * show. When it is false, the row gets an extra warning TextView, and the dialog adds the
 * incomplete text, an unavailable-pedrea line and an unknown-number note. Tapping the
 * available-pedrea line opens an alert with the sorted pedrea numbers.
 */
package de.callavan.lotto.lottery.gui.beltemex

import de.callavan.lotto.R

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.lottery.filter.Drawing
import app.lottery.filter.Texts
import app.ui.adapter.DrawingDetailsAdapter
import app.beltemex.BelteMexDrawing
import app.beltemex.Beltemex
import de.callavan.lotto.gui.DrawingRowHolder
import de.callavan.lotto.gui.PropertiesDialog
import de.callavan.lotto.gui.TextViewCallback
import de.callavan.lotto.gui.WinningNumbersControl
import de.callavan.lotto.util.AppUtils

/**
 * Fills a list row and builds the details dialog for an BelteMexDrawing. Both methods cast the
 * drawing, so any other Drawing type throws.
 */
class BelteMexDrawingHandler : DrawingDetailsAdapter() {
	/**
	 * The row may have been filled before, so the warning view is looked up by tag and then
	 * removed or added, not created each time. This keeps zero or one warning per row.
	 */
	override fun fillView(context: Context?, drawing: Drawing, row: View, wrapper: DrawingRowHolder) {
		fillDrawingViews(drawing, wrapper)
		
		val control: WinningNumbersControl = wrapper.winningNumbers
		// Only firstNo goes into the row's winning numbers; secondNo and thirdNo appear only in
		// the details dialog.
		control.setBeltemexWinningNumbers(Beltemex.formatNumber((drawing as BelteMexDrawing).firstNo))
		
		val nosParent = row.findViewById<LinearLayout>(R.id.drawings_row_rows_parent)
		// The same tag is used for the lookup and for the injected view, so changing one without
		// the other would stack duplicate warnings.
		val tag = "IncompleteDrawing"
		val incompleteView = nosParent.findViewWithTag<TextView>(tag)
		
		// A warning from an earlier fill is dropped once the drawing is flagged. An unflagged
		// drawing keeps it.
		if (incompleteView != null) {
			if (drawing.isFlag) {
				nosParent.removeView(incompleteView)
			}
		} else {

			// No warning exists yet, so one is added only for an unflagged drawing.
			if (!drawing.isFlag) {
				// inject an additional TextView showing the "incomplete" warning text
				val incompleteText = TextView(context)
				incompleteText.setText(R.string.beltemex_drawing_incomplete)
				incompleteText.setTag(tag)
				
				val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
				params.bottomMargin = AppUtils.dpToPx(context, 20)
				incompleteText.setLayoutParams(params)
				
				// addView appends the warning after the children nosParent already has.
				nosParent.addView(incompleteText)
			}
		}
	}
	
	override fun getDetailsTitle(): String = Texts.getText(R.string.beltemex_name)
	
	override fun showDetails(activity: Activity?, drawing: Drawing) {
		val numberFormatter = BelteMexNumberFormatter
		val ticketFormatter = BelteMexTicketFormatter
		val prizeFormatter = BelteMexPrizeFormatter
		
		// A LinkedHashMap keeps insertion order, so dialog rows appear in the order below. Each
		// key is distinct, so no row overwrites another.
		val properties = LinkedHashMap<String, String?>()
		
		val _drawing = drawing as BelteMexDrawing
		// The first entry is either the $EMPTY0 key or the incomplete warning used as a key, both
		// with a null value.
		if (_drawing.isFlag) {
			properties["\$EMPTY0"] = null
		} else {
			properties[Texts.getText(R.string.beltemex_drawing_incomplete)] = null
		}
		
		val winningTitleLeft = Texts.getText(R.string.beltemex_drawing_details_winning_title_left)
		val winningTitleRight = Texts.getText(R.string.beltemex_drawing_details_winning_title_rigt)
		// The header uses the same left-tab-right layout as the prize and number rows that follow.
		properties["\$TAB10"] = "<b>$winningTitleLeft</b>\t<b>$winningTitleRight</b>"
		
		// Indices 0 to 15 of prizes are read here, and index 16 is read later when the pedrea line
		// is tapped. A shorter array throws.
		val prize0 = prizeFormatter(_drawing.prizes[0])
		val nos0 = numberFormatter.formatMaskedNumber(_drawing.firstNo)
		properties["\$TAB11"] = "<br><b>$prize0</b>\t<br>$nos0"
		
		val prize1 = prizeFormatter(_drawing.prizes[1])
		val nos1 = numberFormatter.formatMaskedNumber(_drawing.secondNo)
		properties["\$TAB12"] = "$prize1\t$nos1"
		
		val prize2 = prizeFormatter(_drawing.prizes[2])
		val nos2 = numberFormatter.formatMaskedNumber(_drawing.thirdNo)
		properties["\$TAB13"] = "$prize2\t$nos2"
		
		val prize3 = prizeFormatter(_drawing.prizes[3])
		// The two rank4Nos slots share prizes[3]. Follow-up rows start with a tab so the prize
		// column stays blank, and a missing slot shows as five '?'.
		val rank4Nos3 = ticketFormatter.formatTicketNumber(_drawing.rank4Nos, 0)
		properties["\$TAB14"] = "$prize3\t$rank4Nos3"
	
		val rank4Nos4 = ticketFormatter.formatTicketNumber(_drawing.rank4Nos, 1)
		properties["\$TAB15"] = "\t$rank4Nos4"
		
		val prize4 = prizeFormatter(_drawing.prizes[4])
		// Eight rank5Nos slots, indices 0 to 7, are listed under prizes[4].
		val rank5Nos5 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 0)
		properties["\$TAB16"] = "$prize4\t$rank5Nos5"
		
		val rank5Nos6 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 1)
		properties["\$TAB17"] = "\t$rank5Nos6"
		
		val rank5Nos7 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 2)
		properties["\$TAB18"] = "\t$rank5Nos7"
		
		val rank5Nos8 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 3)
		properties["\$TAB19"] = "\t$rank5Nos8"
		
		val rank5Nos9 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 4)
		properties["\$TAB20"] = "\t$rank5Nos9"
		
		val rank5Nos10 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 5)
		properties["\$TAB21"] = "\t$rank5Nos10"
		
		val rank5Nos11 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 6)
		properties["\$TAB22"] = "\t$rank5Nos11"
		
		val rank5Nos12 = ticketFormatter.formatTicketNumber(_drawing.rank5Nos, 7)
		properties["\$TAB23"] = "\t$rank5Nos12"
		
		val prize5 = prizeFormatter(_drawing.prizes[5])
		val firstNeighbours13 = ticketFormatter.formatTicketNumber(_drawing.firstNeighbours, 0)
		properties["\$TAB24"] = "$prize5\t$firstNeighbours13"
		
		// A second neighbour row is added unless the array has exactly one entry. Size 2 gives two
		// rows, size 1 gives one, and size 0 gives two rows of '?'.
		if (_drawing.firstNeighbours.size != 1) {
			val firstNeighbours14 = ticketFormatter.formatTicketNumber(_drawing.firstNeighbours, 1)
			properties["\$TAB25"] = "\t$firstNeighbours14"
		}
		
		val prize6 = prizeFormatter(_drawing.prizes[6])
		val secondNeighbours15 = ticketFormatter.formatTicketNumber(_drawing.secondNeighbours, 0)
		properties["\$TAB26"] = "$prize6\t$secondNeighbours15"
		
		if (_drawing.secondNeighbours.size != 1) {
			val secondNeighbours16 = ticketFormatter.formatTicketNumber(_drawing.secondNeighbours, 1)
			properties["\$TAB27"] = "\t$secondNeighbours16"
		}
		
		val prize7 = prizeFormatter(_drawing.prizes[7])
		val thirdNeighbours17 = ticketFormatter.formatTicketNumber(_drawing.thirdNeighbours, 0)
		properties["\$TAB28"] = "$prize7\t$thirdNeighbours17"
		
		if (_drawing.thirdNeighbours.size != 1) {
			val thirdNeighbours18 = ticketFormatter.formatTicketNumber(_drawing.thirdNeighbours, 1)
			properties["\$TAB29"] = "\t$thirdNeighbours18"
		}
		
		
		val prize8 = prizeFormatter(_drawing.prizes[8])
		// The same numbers are now shown partly masked for lower prizes: the first three digits
		// here, then the last two, then only the last digit.
		val nos19 = numberFormatter.formatMaskedNumber(_drawing.firstNo, 0, 3)
		properties["\$TAB30"] = "$prize8\t$nos19"
		
		val prize9 = prizeFormatter(_drawing.prizes[9])
		val nos20 = numberFormatter.formatMaskedNumber(_drawing.secondNo, 0, 3)
		properties["\$TAB31"] = "$prize9\t$nos20"
		
		val prize10 = prizeFormatter(_drawing.prizes[10])
		val nos21 = numberFormatter.formatMaskedNumber(_drawing.thirdNo, 0, 3)
		properties["\$TAB32"] = "$prize10\t$nos21"
		
		val prize11 = prizeFormatter(_drawing.prizes[11])
		// Both rank4Nos slots are repeated with only their first three digits.
		val rank4Nos22 = ticketFormatter.formatTicketNumber(_drawing.rank4Nos, 0, 0, 3)
		properties["\$TAB33"] = "$prize11\t$rank4Nos22"
		
		val rank4Nos23 = ticketFormatter.formatTicketNumber(_drawing.rank4Nos, 1, 0, 3)
		properties["\$TAB34"] = "\t$rank4Nos23"
		
		val prize12 = prizeFormatter(_drawing.prizes[12])
		// Slice 3..5 keeps the last two digits, with the first three masked.
		val nos24 = numberFormatter.formatMaskedNumber(_drawing.firstNo, 3, 5)
		properties["\$TAB35"] = "$prize12\t$nos24"
		
		val prize13 = prizeFormatter(_drawing.prizes[13])
		val nos25 = numberFormatter.formatMaskedNumber(_drawing.secondNo, 3, 5)
		properties["\$TAB36"] = "$prize13\t$nos25"
		
		val prize14 = prizeFormatter(_drawing.prizes[14])
		val nos26 = numberFormatter.formatMaskedNumber(_drawing.thirdNo, 3, 5)
		properties["\$TAB37"] = "$prize14\t$nos26"
		
		val prize15 = prizeFormatter(_drawing.prizes[15])
		// Only firstNo gets the last-digit row.
		val nos27 = numberFormatter.formatMaskedNumber(_drawing.firstNo, 4, 5)
		properties["\$TAB38"] = "$prize15\t$nos27"
		
		val pedreaTitle = Texts.getText(R.string.beltemex_drawing_details_pedreas_title)
		val pedreaMessage: String
		// The listener below compares a row's text with the available string, so only a flagged
		// drawing can open the pedrea alert.
		if (_drawing.isFlag) {
			pedreaMessage = Texts.getText(R.string.beltemex_drawing_details_pedreas_available)
		} else {
			pedreaMessage = Texts.getText(R.string.beltemex_drawing_details_pedreas_not_available)
		}
		properties[pedreaTitle] = pedreaMessage
		
		// The unknown-number note is added only for unflagged drawings. It formats a null number
		// through the masked formatter.
		if (!_drawing.isFlag) {
			val beltemexNoInfo = Texts.formatText(R.string.beltemex_drawing_details_unknown_no, numberFormatter.formatMaskedNumber(null))
			properties["\$EMPTY1"] = "<br>$beltemexNoInfo"
		}
		// These two closing notes are added for every drawing.
		val anyDigitInfo = Texts.getText(R.string.beltemex_drawing_details_any_digit)
		properties["\$EMPTY2"] = anyDigitInfo
		val noGuaranteeInfo = Texts.getText(R.string.beltemex_drawing_details_no_guarantee)
		properties["\$EMPTY3"] = noGuaranteeInfo

		val p = PropertiesDialog(activity, "${drawing.lottery.description}, ${drawing.describeDate(true, true)}", 0, properties)
		p.setListener(object : TextViewCallback {
			override fun apply(view: TextView) {
				val pedreaMessage = Texts.getText(R.string.beltemex_drawing_details_pedreas_available)
				if (pedreaMessage == view.getText().toString()) {
					// prizes[16] is formatted only at tap time, so it is read only if the user
					// taps the available line.
					showPedreaNumbers(activity as Context, _drawing, prizeFormatter(_drawing.prizes[16]))
				}				
			}
		})
		p.show()		
	}

	private fun showPedreaNumbers(context: Context, beltemexDrawing: BelteMexDrawing, prize: String) {
		// The prefix is filled with the count of pedrea numbers and the formatted prize.
		val prefix = Texts.formatText(R.string.beltemex_drawing_details_pedreas_prefix, beltemexDrawing.pedreaNos.size, prize)
		val pedreaNosStr = StringBuilder(prefix)
		var first = true
		// sortedArray returns a sorted copy, so the drawing's own order is left as it is. ", "
		// goes before every number except the first: for [30, 5] the text is prefix + 5 + ", " +
		// 30, each number run through Beltemex.formatNumber. An empty array leaves only the
		// prefix.
		for (pedreaNo in beltemexDrawing.pedreaNos.sortedArray()) {
			if (first) {
				first = false
			} else {
				pedreaNosStr.append(", ")
			}
			pedreaNosStr.append("${Beltemex.formatNumber(pedreaNo)}")
		}

		AppUtils.showAlert(context, pedreaNosStr.toString())
	}
}
