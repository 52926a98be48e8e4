/*
 * Shows Mega Millions drawings in two places. fillView puts the main numbers, secondary numbers
 * and megaplier into a list row and marks the multiplier ball. showDetails gathers label/value
 * pairs into a LinkedHashMap, whose insertion order is the display order, and shows them in a
 * PropertiesDialog titled with the lottery and the drawing date.
 */
package de.callavan.lotto.lottery.gui.megamillions;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import de.callavan.lotto.gui.DrawingRowHolder;
import de.callavan.lotto.gui.PropertiesDialog;

import java.util.LinkedHashMap;

import lottery.megamillions.MegaMillionsDrawing;
import app.lottery.filter.Drawing;
import app.lottery.filter.Texts;
import app.ui.adapter.DrawingDetailsAdapter;

public class MegamillionsDrawingDetails extends DrawingDetailsAdapter {

	@Override
	public void fillView(Context context, Drawing drawing, View row, DrawingRowHolder holder) {
		fillDrawingViews(drawing, holder);
		MegaMillionsDrawing mega = (MegaMillionsDrawing) drawing;
		holder.getWinningNumbers().setWinningNumbersWithMultiplier(mega.getPrimaryNumbers(), mega.getSecondaryNumbers(), mega.getMegaplier());
		// Marking happens after the numbers are set, so it applies to the multiplier ball just
		// placed.
		holder.getWinningNumbers().markMultiplierBall();
	}

	@Override
	public void showDetails(Activity context, Drawing drawing) {
		MegaMillionsDrawing mega = (MegaMillionsDrawing) drawing;
		LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		
		if (mega.isCurrentFormat()) { // holds from NEW_RULES_DATE on
			// Both formats list the same primary numbers; only the label differs for old-format
			// drawings.
			properties.put(Texts.getText(R.string.megamillions_drawing_details_winning_numbers), mega.formatPrimaryNumbers(true));
		} else {
			properties.put(Texts.getText(R.string.megamillions_drawing_details_winning_numbers_old), mega.formatPrimaryNumbers(true));
		}
		properties.put(Texts.getText(R.string.megamillions_megaball), Integer.toString(mega.getMegaBall()));
		// The multiplier is shown with an "x" suffix, for example 3 becomes "3x".
		properties.put(Texts.getText(R.string.megamillions_megaplier), Integer.toString(mega.getMegaplier()) + "x");

		String prefix1 = Texts.getText(R.string.drawing_details_hits);
		String prefix2 = Texts.getText(R.string.megamillions_megaball_short);
		// The leading space lets this text follow prefix1 as a separate word.
		String prefix3 = " " + Texts.getText(R.string.megamillions_with_megaball);

		if (mega.hasPrizes()) {
			// A null value adds a heading row with no value of its own.
			properties.put(Texts.getText(R.string.drawing_details_odds), null);
			// Megamillions hat neun verschiedene Gewinnklassen
			properties.put("$TAB10", "5 " + prefix1 + prefix3 + "\t" + formatWinnings(mega, 0));
			// Each key must be distinct, since putting an existing key would replace the earlier
			// row; the tab separates the class label from the amount, and the index 0 to 8 picks
			// the prize class in the same order as the labels.
			properties.put("$TAB11", "5 " + prefix1 + "\t" + formatWinnings(mega, 1));
			properties.put("$TAB12", "4 " + prefix1 + prefix3 + "\t" + formatWinnings(mega, 2));
			properties.put("$TAB13", "4 " + prefix1 + "\t" + formatWinnings(mega, 3));
			properties.put("$TAB14", "3 " + prefix1 + prefix3 + "\t" + formatWinnings(mega, 4));
			properties.put("$TAB15", "3 " + prefix1 + "\t" + formatWinnings(mega, 5));
			properties.put("$TAB16", "2 " + prefix1 + prefix3 + "\t" + formatWinnings(mega, 6));
			properties.put("$TAB17", "1 " + prefix1 + prefix3 + "\t" + formatWinnings(mega, 7));
			// The last class uses only the short Mega Ball text, with no hit count.
			properties.put("$TAB18", prefix2 + "\t" + formatWinnings(mega, 8));
		} else {
			properties.put(Texts.getText(R.string.drawing_details_odds), Texts.getText(R.string.drawing_details_not_avail));
		}
		if (mega.hasWinners()) {
			properties.put(Texts.getText(R.string.drawing_details_winners_per_class), null);
			// Winner counts repeat the nine class labels and indices of the prize rows above, so
			// both tables line up.
			properties.put("$TAB30", "5 " + prefix1 + prefix3 + "\t" + formatDrawingNumber(mega, 0));
			properties.put("$TAB31", "5 " + prefix1 + "\t" + formatDrawingNumber(mega, 1));
			properties.put("$TAB32", "4 " + prefix1 + prefix3 + "\t" + formatDrawingNumber(mega, 2));
			properties.put("$TAB33", "4 " + prefix1 + "\t" + formatDrawingNumber(mega, 3));
			properties.put("$TAB34", "3 " + prefix1 + prefix3 + "\t" + formatDrawingNumber(mega, 4));
			properties.put("$TAB35", "3 " + prefix1 + "\t" + formatDrawingNumber(mega, 5));
			properties.put("$TAB36", "2 " + prefix1 + prefix3 + "\t" + formatDrawingNumber(mega, 6));
			properties.put("$TAB37", "1 " + prefix1 + prefix3 + "\t" + formatDrawingNumber(mega, 7));
			properties.put("$TAB38", prefix2 + "\t" + formatDrawingNumber(mega, 8));
		}
		// Jackpot rows come after the prize and winner tables because map order is display order.
		addJackpotDetails(mega, properties);

		// The value carries an HTML line break to set the disclaimer apart from the rows above.
		properties.put("$EMPTY0", "<br>" + Texts.getText(R.string.misc_no_guarantee));

		PropertiesDialog dialog = new PropertiesDialog(
				context,
				mega.getLottery().
						getDescription() + ", " + mega.describeDate(true, true),
				0, properties);
		dialog.show();		
	}

	@Override
	public String getDetailsTitle() {
		return Texts.getText(R.string.megamillions_drawing_jackpot_text);
	}
}
