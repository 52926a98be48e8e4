/*
 * Supplies the participation detail dialog for Minilotto plays, built from the source activity,
 * the play and the drawing result.
 */
package de.callavan.lotto.lottery.gui.minilotto;

import android.app.Activity;
import android.app.Dialog;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDetailsDialog;
import app.ui.adapter.ParticipationDialogFactory;

public class MinilottoDialogFactory extends ParticipationDialogFactory {
    @Override
    public Dialog createDialog(final Activity source, final Play play, final Drawing result) {
        ParticipationDetailsDialog participationDetailsDialog = new ParticipationDetailsDialog(source, play, result);
        // The same digit count from getTicketDigitCount is passed as both layout arguments.
        participationDetailsDialog.setPlayLayout(getTicketDigitCount(source),
                getTicketDigitCount(source));
        return participationDetailsDialog;
    }
}
