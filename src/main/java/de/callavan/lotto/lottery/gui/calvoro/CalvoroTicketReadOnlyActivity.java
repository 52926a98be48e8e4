package de.callavan.lotto.lottery.gui.calvoro;

import android.os.Bundle;
import android.view.View;

import app.resources2.IdRes;
import app.resources2.LayoutRes;
import de.callavan.lotto.gui.TicketReadOnlyActivity;

public class CalvoroTicketReadOnlyActivity
extends TicketReadOnlyActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated activity is closed rather than restored.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		setContentView(LayoutRes.calvoro_ticket_readonly_view);
		
		bindTicket();
		
		// Without a double jackpot, the additional-chances header and its delimiter are hidden.
		if (!ticket.isDoubleJackpot()) {
			findViewById(IdRes.ticket_readonly_additional_chances_delimiter_line).setVisibility(View.GONE);
			findViewById(IdRes.ticket_readonly_additional_chances_header).setVisibility(View.GONE);
		}
		
		// Costs are hidden for first participations that pass both checks against these two fixed
		// dates.
		if (ticket.getFirstParticipation().b(f.a.a.e_2.a(2015, 12, 31)) &&
				ticket.getFirstParticipation().c(f.a.a.e_2.a(2016, 8, 26))) {
			costLayout.setVisibility(View.GONE);
		}
		
		scrollToTop();
	}
}
