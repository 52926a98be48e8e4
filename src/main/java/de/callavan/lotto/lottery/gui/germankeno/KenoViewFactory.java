/*
 * Creates the Keno participation views: a KenoResultsAdapter for a ticket's result list and a
 * generic ParticipationDetailsDialog for a single play and drawing.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import android.app.Activity;
import android.app.Dialog;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.lottery.filter.TicketResults;
import app.ui.adapter.ParticipationDetailsDialog;
import app.ui.adapter.ParticipationDialogFactory;

import de.callavan.lotto.gui.ParticipationActivity;
import de.callavan.lotto.gui.ParticipationAdapter;

public class KenoViewFactory extends ParticipationDialogFactory {

	@Override
	public ParticipationAdapter createParticipationView(ParticipationActivity activity, TicketResults ticket) {
		return new KenoResultsAdapter(activity, ticket);
	}

	@Override
	public Dialog createDialog(Activity act, Play play, Drawing drawing) {
		ParticipationDetailsDialog dlg = new ParticipationDetailsDialog(act, play, drawing);
		// Both layout arguments get the same value from the inherited getTicketDigitCount.
		dlg.setPlayLayout(getTicketDigitCount(act), getTicketDigitCount(act));
		return dlg;
	}
}
