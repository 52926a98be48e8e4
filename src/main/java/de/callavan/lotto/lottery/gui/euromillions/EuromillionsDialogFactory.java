/*
 * Builds the participation details dialog for a Euromillions play in a given drawing, extending
 * the shared participation dialog factory. It constructs one ParticipationDetailsDialog, picks its
 * layout by comparing the drawing date with EuromillionsGame.startDate, and returns it. Both
 * sizing arguments come from getTicketDigitCount on the same activity.
 */
package de.callavan.lotto.lottery.gui.euromillions;

import android.app.Activity;
import android.app.Dialog;

import lottery.euromillions.EuromillionsGame;
import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDetailsDialog;
import app.ui.adapter.ParticipationDialogFactory;

public class EuromillionsDialogFactory extends ParticipationDialogFactory { 

	@Override
	public Dialog createDialog(Activity activity,
			Play play,
			Drawing drawing ) {
		

		ParticipationDetailsDialog dialog =  new ParticipationDetailsDialog( activity, 
				                                                             play, drawing );
		
		// Drawings strictly after startDate use setPlayLayout. Earlier ones, including the start
		// date itself, use setLayout with the extra arguments 50 and 11.
		if  (drawing.getDate().isAfter( EuromillionsGame.startDate )) {
			dialog.setPlayLayout( getTicketDigitCount( activity ), getTicketDigitCount( activity 
					  ) );
		} else {
			dialog.setLayout( getTicketDigitCount( activity ) , getTicketDigitCount( activity ),
				               50, 11 );
			
		}
		return dialog;
	}

}
