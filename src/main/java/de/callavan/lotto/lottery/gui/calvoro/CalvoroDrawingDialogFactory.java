package de.callavan.lotto.lottery.gui.calvoro;

import android.app.Activity;
import android.app.Dialog;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDetailsDialog;
import app.ui.adapter.ParticipationDialogFactory;

import org.threeten.bp.LocalDate;

public class CalvoroDrawingDialogFactory extends ParticipationDialogFactory {

	public CalvoroDrawingDialogFactory() {
	}
	
	@Override
	public Dialog createDialog(Activity c, Play n, Drawing w) {
		ParticipationDetailsDialog d = new ParticipationDetailsDialog(c, n, w);
		// The same date test as in CalvoroDrawingDetails picks the layout, so the two stay in
		// step only if both use the same cutoff.
		if (w.getDate().isAfter(LocalDate.of(2014,10,4)))
			d.setPlayLayout(getTicketDigitCount(c), getTicketDigitCount(c));
		else
			d.setLayout(getTicketDigitCount(c), getTicketDigitCount(c), 50, 8);
		return d;
	}

}
