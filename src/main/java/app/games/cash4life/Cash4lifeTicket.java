/*
 * A Cash4life ticket that looks up its lottery in the registry by the name "Cash4lifeDaily".
 */
package app.games.cash4life;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Ticket;

public class Cash4lifeTicket extends Ticket {

	@Override
	public Lottery2 getLottery() {
		return Lotteries.getInstance().getLotteryByInternalName("Cash4lifeDaily");
	}

}
