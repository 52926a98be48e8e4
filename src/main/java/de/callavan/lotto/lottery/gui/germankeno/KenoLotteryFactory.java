/*
 * Connects the Keno screens to the generic lottery GUI interface. Each getter creates a new Keno
 * row renderer, dialog factory or drawing details adapter. Tickets are labelled with their
 * lottery's description and take the same bar colour as the lottery.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;

public class KenoLotteryFactory implements LotteryGuiAdapter {

	@Override
	public int getLotteryBarColor() {
		return R.color.drawings_lottery_bar_keno;
	}

	@Override
	public TicketRowBase getGameFactory() {
		return new KenoTicketRowRenderer();
	}

	@Override
	public ParticipationDialogFactory getDialogFactory() {
		return new KenoViewFactory();
	}

	@Override
	public DrawingDetailsAdapter getDetailsAdapter() {
		return new KenoDrawingDetails();
	}
	
	@Override
	public String getTicketText(TicketResults ticket) {
		return ticket.getTicket().getLottery().getDescription();
	}

	@Override
	public int getTicketBarColor(TicketResults ticket) {
		// The ticket argument is ignored, so every Keno ticket gets the lottery's bar colour.
		return getLotteryBarColor();
	}
}
