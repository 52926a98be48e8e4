/*
 * Builds the participation details dialog for a cash4life play and drawing. It creates a
 * ParticipationDetailsDialog from the activity, play and drawing, sets its play layout from the
 * activity's ticket digit count, and returns it.
 */
package de.callavan.lotto.lottery.gui.cash4life;

import android.app.Activity;
import android.app.Dialog;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDetailsDialog;
import app.ui.adapter.ParticipationDialogFactory;

public class Cash4lifeDetailsDialogFactory extends ParticipationDialogFactory {

	@Override
	public Dialog createDialog(Activity activity, Play play, Drawing drawing) {
		ParticipationDetailsDialog result = new ParticipationDetailsDialog(activity, play, drawing);
		result.setPlayLayout(this.getTicketDigitCount(activity), this.getTicketDigitCount(activity));
		return result;
	}

}
