/*
 * Builds the participation details dialog for a Mega Millions drawing. It takes the number ranges
 * from the lottery, swaps in the old ranges for drawings not in the current format, and passes
 * them to the dialog layout.
 */
package de.callavan.lotto.lottery.gui.megamillions;

import android.app.Activity;
import android.app.Dialog;

import lottery.megamillions.MegaMillionsDrawing;
import lottery.megamillions.MegaMillionsLottery;
import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDetailsDialog;
import app.ui.adapter.ParticipationDialogFactory;

public class MegamillionsDialogFactory extends ParticipationDialogFactory {

	@Override
	public Dialog createDialog(Activity context, Play typedPlay, Drawing drawing) {
		// Current ranges are the default; they are replaced below only for old-format drawings.
		int primaryMax = drawing.getLottery().getMainNumberMax();
		int secondaryMax = drawing.getLottery().getSecondaryNumberMax();
		MegaMillionsDrawing mega = (MegaMillionsDrawing) drawing;

		if (!mega.isCurrentFormat()) { // isCurrentFormat() holds from NEW_RULES_DATE on
			MegaMillionsLottery lottery = (MegaMillionsLottery) drawing.getLottery();
			// Old-format drawings get the old main and Mega Ball maxima, so the dialog lays out
			// the numbers of that time.
			primaryMax = lottery.getOldMainMax();
			secondaryMax = lottery.getOldMegaBallMax();
		}
		ParticipationDetailsDialog dialog = new ParticipationDetailsDialog(context, typedPlay, drawing);
		// The same digit count is passed for both of the first two layout arguments.
		dialog.setLayout(getTicketDigitCount(context), getTicketDigitCount(context), primaryMax, secondaryMax);
		return dialog;
	}
}
