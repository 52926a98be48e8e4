/*
 * Shows a Calvoro ticket read-only. It binds the ticket, hides the additional-chances header
 * unless the ticket is a double jackpot, and hides costs for tickets starting within a fixed
 * period.
 */
package de.callavan.lotto.lottery.gui.calvoro;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

import org.threeten.bp.LocalDate;

public class CalvoroTicketReadOnlyActivity
extends TicketReadOnlyActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance closes instead of rebuilding its state.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		setContentView(R.layout.calvoro_ticket_readonly_view);
		
		bindTicket();
		
		if (!ticket.isDoubleJackpot()) {
			findViewById(R.id.ticket_readonly_additional_chances_delimiter_line).setVisibility(View.GONE);
			findViewById(R.id.ticket_readonly_additional_chances_header).setVisibility(View.GONE);
		}
		
		// Both bounds are exclusive: starts on either boundary day keep the cost layout.
		if (ticket.getFirstParticipation().isAfter(LocalDate.of(2015, 12, 31)) &&
				ticket.getFirstParticipation().isBefore(LocalDate.of(2016, 8, 26))) {
			costLayout.setVisibility(View.GONE);
		}
		
		scrollToTop();
	}
}
