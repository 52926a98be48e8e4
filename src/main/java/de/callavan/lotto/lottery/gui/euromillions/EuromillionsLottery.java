/*
 * Bundles the Euromillions GUI pieces behind LotteryGuiAdapter. The ticket row type, the
 * participation dialog factory and the drawing details adapter are each created anew on every
 * call. Ticket text is the lottery description, and the ticket bar color always equals the lottery
 * bar color, whatever the ticket results.
 */
package de.callavan.lotto.lottery.gui.euromillions;

import de.callavan.lotto.R;

import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;

public class EuromillionsLottery implements LotteryGuiAdapter {

	@Override
	public TicketRowBase getGameFactory() {
		return new EuromillionsLotteryType( );
	}
	@Override
	public int getLotteryBarColor() {
		return R.color.drawings_lottery_bar_euromillions;
	}
	@Override
	public ParticipationDialogFactory getDialogFactory(){
		return new EuromillionsDialogFactory( );
	}
	@Override
	public DrawingDetailsAdapter getDetailsAdapter() {
		return new EuromillionsDrawingInfo( );
	}
	
	@Override
	public String getTicketText(TicketResults ticketResults) {

		return ticketResults.getTicket().getLottery().getDescription();
	}

	@Override
	public int getTicketBarColor(TicketResults ticketResults) {
		return getLotteryBarColor();
	}
}
