/*
 * Read-only Mega Millions ticket screen. It closes itself when restored; otherwise it sets its
 * layout, binds the ticket, shows the megaplier flag in a checkbox and scrolls to the top.
 */
package de.callavan.lotto.lottery.gui.megamillions;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.widget.CheckBox;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

import lottery.megamillions.MegaMillionsTicket;

public class MegamillionsTicketReadOnlyActivity extends TicketReadOnlyActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			super.finish();
			return;
		}
		// The layout is set before bindTicket and the checkbox lookup, which need its views.
		setContentView(R.layout.megamillions_ticket_readonly_view);
		bindTicket();
		((CheckBox) findViewById(R.id.megamillions_ticket_megaplier)).
				setChecked(((MegaMillionsTicket) ticket).isMegaplierEnabled());
		scrollToTop();
	}
	
}
