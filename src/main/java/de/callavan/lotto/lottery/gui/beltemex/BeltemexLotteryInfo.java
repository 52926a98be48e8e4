/*
 * Supplies the Beltemex GUI adapters. One bar colour resource serves both lottery and ticket bars,
 * and the ticket text is the ticket's lottery name. Each getter call creates a new result dialog
 * factory, drawing details adapter or row handler.
 */
package de.callavan.lotto.lottery.gui.beltemex;

import de.callavan.lotto.R;

import app.lottery.filter.Ticket;
import app.lottery.filter.TicketResults;
import app.ui.adapter.LotteryGuiAdapter;

public final class BeltemexLotteryInfo
implements LotteryGuiAdapter {

	@Override
	public int getLotteryBarColor() {
		return R.color.drawings_lottery_bar_beltemex;
	}

	@Override
	public String getTicketText(TicketResults result) {
		// A null result, or a result without a ticket, yields null text instead of throwing.
		if (result == null)
			return null;
		Ticket ticket = result.getTicket();
		if (ticket == null)
			return null;
		return ticket.getLotteryName();
	}
	
	@Override
	public BeltemexNoOpResultHandler getDialogFactory() {
		return new BeltemexNoOpResultHandler();
	}

	@Override
	public BelteMexDrawingHandler getDetailsAdapter() {
		return new BelteMexDrawingHandler();
	}

	@Override
	public int getTicketBarColor(TicketResults result) {
		return getLotteryBarColor();
	}
	
	@Override
	public BeltemexLotteryHandler getGameFactory() {
		return new BeltemexLotteryHandler();
	}
}
