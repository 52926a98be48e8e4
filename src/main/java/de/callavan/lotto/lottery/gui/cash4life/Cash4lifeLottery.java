/*
 * Plugs the cash4life lottery into the generic GUI by returning its ticket helper, dialog factory,
 * details adapter and bar colours. Each factory getter builds a new instance on every call.
 */
package de.callavan.lotto.lottery.gui.cash4life;

import de.callavan.lotto.R;

import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;

public class Cash4lifeLottery implements LotteryGuiAdapter {

	@Override
	public TicketRowBase getGameFactory() {
		return new Cash4lifeTicketHelper();
	}

	@Override
	public ParticipationDialogFactory getDialogFactory() {
		return new Cash4lifeDetailsDialogFactory();
	}

	@Override
	public DrawingDetailsAdapter getDetailsAdapter() {
		return new Cash4lifeDrawingDisplay();
	}

	@Override
	public int getLotteryBarColor() {
		return R.color.drawings_lottery_bar_cash4life;
	}

	@Override
	public String getTicketText(TicketResults results) {
		// The ticket text is the lottery's description, whatever the ticket's name or plays.
		return results.getTicket().getLottery().getDescription();
	}

	@Override
	public int getTicketBarColor(TicketResults results) {
		// Returns the same value as getLotteryBarColor.
		return getLotteryBarColor();
	}
}
