/*
 * Ticket for this game; its lottery is looked up by internal name in the shared registry on each
 * call.
 */
package lottery.euromillions;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;

public class EuromillionsTicket extends Ticket {
	
	public EuromillionsTicket() {

	}
	
	@Override
	public Lottery2 getLottery() {
		return Lotteries.getInstance().getLotteryByInternalName("Euromillions");
	}

}
