/*
 * Entry point that hands the shared GUI code its Mega Millions parts. Each factory getter returns
 * a new instance on every call.
 */
package de.callavan.lotto.lottery.gui.megamillions;

import de.callavan.lotto.R;

import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;

public class MegamillionsGuiAdapter implements LotteryGuiAdapter {

	@Override
	public int getLotteryBarColor() {
		return R.color.drawings_lottery_bar_megamillions;
	}
	
	@Override
	public TicketRowBase getGameFactory() {
		return new MegamillionsGameFactory();
	}

	@Override
	public ParticipationDialogFactory getDialogFactory() {
		return new MegamillionsDialogFactory();
	}

	@Override
	public DrawingDetailsAdapter getDetailsAdapter() {
		return new MegamillionsDrawingDetails();
	}

	@Override
	public String getTicketText(TicketResults tip) {
		// Ticket rows are labelled with the lottery description, not with anything specific to the
		// ticket.
		return tip.getTicket().getLottery().getDescription();
	}

	@Override
	public int getTicketBarColor(TicketResults tip) {
		// Ticket bars always use the lottery bar colour, whatever the results.
		return getLotteryBarColor();
	}

}
