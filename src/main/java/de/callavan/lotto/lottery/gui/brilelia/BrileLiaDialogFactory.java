/*
 * Picks the participation dialog for a German Lotto play and passes the play's numbers to
 * ParticipationDetailsDialog through a static field.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import android.app.Activity;
import android.app.Dialog;

import app.brilelia.LottoTicket;
import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDialogFactory;

/**
 * Participation dialogs of German Lotto: the number grid for Lotto plays, the digit rows for a
 * GlücksSpirale-only ticket.
 */
public class BrileLiaDialogFactory extends ParticipationDialogFactory {

	/**
	 * Numbers of the play whose dialog was created last; read by ParticipationDetailsDialog.
	 */
	private static int[] selectedNumbers;

	public static int[] getSelectedNumbers() {
		return selectedNumbers;
	}

	@Override
	public Dialog createDialog(Activity activity, Play play, Drawing drawing) {
		LottoTicket ticket = (LottoTicket) play.getTicket();
		// A ticket without plays gets the digit-row dialog, and selectedNumbers keeps its previous
		// value.
		if (!ticket.hasPlays()) {
			return new ParticipationDetailsDialog2(activity, ticket, drawing);
		}
		// Set before the dialog is built, so the numbers are in place whenever that dialog reads
		// them.
		selectedNumbers = play.getPrimNumbers();
		return new ParticipationDetailsDialog(activity, play, drawing);
	}
}
