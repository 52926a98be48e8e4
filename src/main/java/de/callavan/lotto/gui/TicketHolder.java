/*
 * Holds one Ticket in a static field, shared by all subclass activities through static accessors.
 */
package de.callavan.lotto.gui;

import app.lottery.filter.Ticket;

public abstract class TicketHolder extends BaseActivity {

	protected static Ticket ticket;

	public static void setTicket(Ticket ticket) {
		TicketHolder.ticket = ticket;
	}

	public static Ticket getTicket() {
		return ticket;
	}

}
