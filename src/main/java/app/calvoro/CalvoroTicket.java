package app.calvoro;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Ticket;

public class CalvoroTicket extends Ticket {

	@Override
	public Lottery2 getLottery() {
		// Looked up by name on every call, as CalvoroDrawing does.
		return Lotteries.getInstance().getLotteryByInternalName("Calvoro");
	}

	@Override
	public int getNoneCount() {
		return 7;
	}

}
