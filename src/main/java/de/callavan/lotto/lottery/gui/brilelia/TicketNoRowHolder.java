/*
 * Ticket-number row holder that only fixes the digit count at 7 for TicketNoViewHolder.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import android.view.View;

import app.ui.adapter.TicketNoViewHolder;

/**
 * Row holder for the 7-digit GlücksSpirale numbers; all setup is done by the base holder.
 */
public class TicketNoRowHolder extends TicketNoViewHolder {

	public TicketNoRowHolder(View view) {
		super(view, 7);
	}

}
