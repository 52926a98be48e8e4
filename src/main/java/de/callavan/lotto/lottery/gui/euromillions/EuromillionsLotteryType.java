/*
 * Supplies the Euromillions ticket-row behaviour: an EuromillionsStakeView as play editor, the
 * star_numbers audio name, and the activity classes for read-only display and for entry, chosen
 * regardless of the ticket.
 */
package de.callavan.lotto.lottery.gui.euromillions;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;

public class EuromillionsLotteryType extends TicketRowBase {
	
	@Override
	public PlayEditor createActionHandler( Activity activity, Ticket ticket, int playIndex, LinearLayout layout, Button saveButton, Button playTypeButton ) {
		
		// playTypeButton is not passed on; the editor gets only the activity, ticket, play index,
		// layout and save button.
		return new EuromillionsStakeView( activity, ticket, playIndex, layout, saveButton );
	}
		

	@Override
	public String getSecNumbersAudioFile() {
		
		return "star_numbers";
	}
	
	@Override
	public Class<? extends BaseActivity> getTargetClass() {
		
		return EuromillionsTicketReadOnlyActivity.class;
	}

	@Override
	public Class<? extends BaseActivity> getEntryClass(Ticket ticket) {
		
		return EuromillionsTicketActivity.class;
	}

}
