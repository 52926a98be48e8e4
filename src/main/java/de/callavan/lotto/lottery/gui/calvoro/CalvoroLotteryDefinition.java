/*
 * Hands the shared GUI the Calvoro bar colour, renderer, participation dialog factory and drawing
 * details, and labels each ticket with its lottery's description.
 */
package de.callavan.lotto.lottery.gui.calvoro;

import de.callavan.lotto.R;

import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;

/**
 * Links Calvoro to the shared GUI through its renderer, dialog factory and drawing details.
 */
public class CalvoroLotteryDefinition implements LotteryGuiAdapter {
	
	public CalvoroLotteryDefinition() {
	}
	
	@Override
	public int getLotteryBarColor() {
		return R.color.drawings_lottery_bar_calvoro;
	}
	
	/**
	 * Each call builds a new object; nothing is cached here.
	 */
	@Override
	public TicketRowBase getGameFactory() {
		return new CalvoroTicketRenderer();
	}
	
	@Override
	public ParticipationDialogFactory getDialogFactory() {
		return new CalvoroDrawingDialogFactory();
	}
	
	@Override
	public DrawingDetailsAdapter getDetailsAdapter() {
		return new CalvoroDrawingDetails();
	}

	@Override
	public String getTicketText(TicketResults result) {
		return result.getTicket().getLottery().getDescription();
	}

	/**
	 * The ticket argument is not consulted, so every Calvoro ticket gets the lottery bar colour.
	 */
	@Override
	public int getTicketBarColor(TicketResults ticket) {
		return getLotteryBarColor();
	}
}
