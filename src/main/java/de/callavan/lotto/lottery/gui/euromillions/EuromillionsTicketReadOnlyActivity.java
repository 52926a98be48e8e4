/*
 * Shows a Euromillions ticket read-only. After the base setup it inflates its layout, binds the
 * ticket, hides the additional-chances delimiter and header unless the ticket has a double
 * jackpot, and scrolls to the top.
 */
package de.callavan.lotto.lottery.gui.euromillions;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;


import de.callavan.lotto.gui.TicketReadOnlyActivity;

/**
 * Activity to display a EuroMillions Lottery Ticket in read-only mode.
 */
public class EuromillionsTicketReadOnlyActivity extends TicketReadOnlyActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With saved state the activity finishes at once, so setContentView and bindTicket run
		// only on a fresh start.
		if (savedInstanceState != null) {
			finish();
			return;
		}
        setContentView( R.layout.euromillions_ticket_readonly_view);
        bindTicket();
        if (!ticket.isDoubleJackpot()) {
            View additionalChancesDelimiterLine = findViewById( R.id.ticket_readonly_additional_chances_delimiter_line );
            additionalChancesDelimiterLine.setVisibility(View.GONE);
            View additionalChancesHeader = findViewById( R.id.ticket_readonly_additional_chances_header);
            additionalChancesHeader.setVisibility(View.GONE);
        }
        scrollToTop();
    }

}
