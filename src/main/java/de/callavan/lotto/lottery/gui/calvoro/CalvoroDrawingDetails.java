/*
 * Supplies the Calvoro-specific parts of the shared drawing list and details dialog. fillView
 * fills a list row through the shared holder, then adds the primary and secondary numbers with the
 * additional balls highlighted. showDetails collects label-value pairs in a LinkedHashMap and
 * hands it to PropertiesDialog, so the order of the put calls is the order of the rows. The
 * drawing date decides both the heading for the secondary numbers and where the 2+2 class row
 * sits.
 */
package de.callavan.lotto.lottery.gui.calvoro;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.PropertiesDialog;

import org.threeten.bp.LocalDate;

import java.util.LinkedHashMap;

/**
 * Adds the Calvoro winning numbers and the per-class odds and winners to the shared drawing
 * row and details dialog.
 */
public class CalvoroDrawingDetails extends DrawingDetailsAdapter {
	
	public CalvoroDrawingDetails() {
		
	}
	
	/**
	 * Runs the shared fillDrawingViews first, then overwrites the winning-number view with this
	 * lottery's two number groups.
	 */
	@Override
	public void fillView(Context context, Drawing w, View row, DrawingRowHolder holder) {
		fillDrawingViews(w, holder);
		holder.getWinningNumbers().setWinningNumbers(w.getPrimaryNumbers(), w.getSecondaryNumbers());
		holder.getWinningNumbers().highlightAdditionalBalls();

	}
	
	@Override
	public String getDetailsTitle() {
		return Texts.getText(R.string.calvoro_drawing_jackpot_text);
	}
	
	@Override
	public void showDetails(Activity activity, Drawing w) {
		LinkedHashMap<String, String> details = new LinkedHashMap<String, String>();
		details.put(Texts.getText(R.string.calvoro_details_winning_numbers), w.formatPrimaryNumbers(true));
		// Only drawings strictly after the cutoff in the test below switch to the 10 heading and
		// the new row order. A drawing on the cutoff day itself keeps the 8 heading.
		boolean uses10Numbers = false;
		int title = R.string.calvoro_details_euro_numbers8;
		if (w.getDate().isAfter(LocalDate.of(2014,10,4))) {
			uses10Numbers = true;
			title = R.string.calvoro_details_euro_numbers10;
		}
		details.put(Texts.getText(title), w.formatSecondaryNumbers(true));
		String inClass = Texts.getText(R.string.drawing_details_hits);
		if (w.hasPrizes()) {

			// A null value puts the odds heading in the map as its own entry, ahead of the
			// per-class rows.
			details.put(Texts.getText(R.string.drawing_details_odds), null);
			// formatWinnings gets class indexes 0 to 11. The keys only need to be distinct, since
			// LinkedHashMap replaces the value of a repeated key but keeps its first position.
			details.put("$TAB10", "5+2 " + inClass + "\t" + formatWinnings(w, 0));
			details.put("$TAB11", "5+1 " + inClass + "\t" + formatWinnings(w, 1));
			details.put("$TAB12", "5+0 " + inClass + "\t" + formatWinnings(w, 2));
			details.put("$TAB13", "4+2 " + inClass + "\t" + formatWinnings(w, 3));
			details.put("$TAB14", "4+1 " + inClass + "\t" + formatWinnings(w, 4));
			details.put("$TAB15", "4+0 " + inClass + "\t" + formatWinnings(w, 5));
			details.put("$TAB16", "3+2 " + inClass + "\t" + formatWinnings(w, 6));
			// The 2+2 row (index 8) goes before or after 3+1 (index 7) depending on the date. Its
			// key is the same in both branches and only one branch runs, so it appears exactly
			// once.
			if (uses10Numbers)
	            details.put("$TAB18", "2+2 " + inClass + "\t" + formatWinnings(w, 8));
			details.put("$TAB17", "3+1 " + inClass + "\t" + formatWinnings(w, 7));
			if (!uses10Numbers)
	            details.put("$TAB18", "2+2 " + inClass + "\t" + formatWinnings(w, 8));
			details.put("$TAB19", "3+0 " + inClass + "\t" + formatWinnings(w, 9));
			details.put("$TAB20", "1+2 " + inClass + "\t" + formatWinnings(w, 10));
			details.put("$TAB21", "2+1 " + inClass + "\t" + formatWinnings(w, 11));
		} else {
			details.put(Texts.getText(R.string.drawing_details_odds), Texts.getText(R.string.drawing_details_not_avail));
		}

		// Unlike the odds section, nothing is added when there are no winner counts, so this
		// section is left out entirely.
		if (w.hasWinners()) {
			details.put(Texts.getText(R.string.drawing_details_winners_per_class), null);
			details.put("$TAB30", "5+2 " + inClass + "\t" + formatDrawingNumber(w, 0));
			details.put("$TAB31", "5+1 " + inClass + "\t" + formatDrawingNumber(w, 1));
			details.put("$TAB32", "5+0 " + inClass + "\t" + formatDrawingNumber(w, 2));
			details.put("$TAB33", "4+2 " + inClass + "\t" + formatDrawingNumber(w, 3));
			details.put("$TAB34", "4+1 " + inClass + "\t" + formatDrawingNumber(w, 4));
			details.put("$TAB35", "4+0 " + inClass + "\t" + formatDrawingNumber(w, 5));
			details.put("$TAB36", "3+2 " + inClass + "\t" + formatDrawingNumber(w, 6));
			if (uses10Numbers)
	            details.put("$TAB38", "2+2 " + inClass + "\t" + formatDrawingNumber(w, 8));
			details.put("$TAB37", "3+1 " + inClass + "\t" + formatDrawingNumber(w, 7));
			if (!uses10Numbers)
	            details.put("$TAB38", "2+2 " + inClass + "\t" + formatDrawingNumber(w, 8));
			details.put("$TAB39", "3+0 " + inClass + "\t" + formatDrawingNumber(w, 9));
			details.put("$TAB40", "1+2 " + inClass + "\t" + formatDrawingNumber(w, 10));
			details.put("$TAB41", "2+1 " + inClass + "\t" + formatDrawingNumber(w, 11));

		}
		// Jackpot entries follow the class sections, and the disclaimer put next closes the list.
		addJackpotDetails(w, details);
		details.put("$EMPTY0", "<br>" + Texts.getText(R.string.misc_no_guarantee));
		PropertiesDialog di = new PropertiesDialog(activity, w.getLottery().getDescription() + ", " + w.describeDate(true, true),
				0, details);
		di.show();
	}

}
