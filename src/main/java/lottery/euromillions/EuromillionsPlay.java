/*
 * A play that only accepts a EuromillionsTicket and EuromillionsBetType rules. expandPlays splits
 * a system play into plain plays. It creates one new play per number pair from
 * PrizeOdds.getNumberPairs, gives each the same ticket and the no-argument NORMAL bet type, and
 * then fills their numbers with applyPrimAndSecNumbers.
 */
package lottery.euromillions;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.PrizeOdds;
import app.lottery.filter.Ticket;

public class EuromillionsPlay extends Play {
	
	public EuromillionsPlay(final Ticket ticket) {
		super(ticket);
		// Java requires the super call first, so the ticket type is checked after the base
		// constructor has received it.
		if (!(ticket instanceof EuromillionsTicket)) {
			throw(new LotteryException("Invalid ticket type = " + ticket.getClass().getSimpleName() + " for play " + EuromillionsPlay.class.getSimpleName()));
		}
	}
	
	@Override
	public void setPlayType(final PlayType playType) {
		if (playType instanceof EuromillionsBetType) {
			super.setPlayType(playType);
		} else {
			throw(new LotteryException("Invalid Play type = " + playType.getClass().getSimpleName() + " for play " + EuromillionsPlay.class.getSimpleName()));
		}
	}
	
	@Override
	public Play[] expandPlays() {
		final PrizeOdds.NumberPair[] systemTips = PrizeOdds.getNumberPairs(this);
		final Play[] result = new Play[systemTips.length];
		for (int n = 0; n < systemTips.length; n++) {
			result[n] = new EuromillionsPlay(ticket);
			// The type is set on every play before applyPrimAndSecNumbers runs on the whole array.
			result[n].setPlayType(new EuromillionsBetType());
		}
		applyPrimAndSecNumbers(result, systemTips);
		return result;
	}

}
