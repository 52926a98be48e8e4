/*
 * A Calvoro play that accepts only CalvoroTicket tickets and CalvoroPlayType rules, throwing
 * LotteryException otherwise. expandPlays splits it into one single play per number pair from
 * PrizeOdds. Each new play gets the "NORMAL" type and shares this play's ticket.
 */
package app.calvoro;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.PrizeOdds;
import app.lottery.filter.Ticket;

public class CalvoroPlay extends Play {

	public CalvoroPlay(Ticket ticket) {
		super(ticket);
		if (!(ticket instanceof CalvoroTicket)) {
			throw new LotteryException("Invalid ticket type = " + ticket.getClass().getSimpleName() + " for play " + CalvoroPlay.class.getSimpleName());
		}
	}

	@Override
	public void setPlayType(PlayType pickRule) {
		// Only CalvoroPlayType is accepted.
		if (!(pickRule instanceof CalvoroPlayType)) {
			throw new LotteryException("Invalid Play type = " + pickRule.getClass().getSimpleName() + " for play " + CalvoroPlay.class.getSimpleName());
		}
		super.setPlayType(pickRule);
	}

	@Override
	public Play[] expandPlays() {
		PrizeOdds.NumberPair[] pairs = PrizeOdds.getNumberPairs(this);
		Play[] plays = new Play[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			plays[i] = new CalvoroPlay(ticket);
			plays[i].setPlayType(new CalvoroPlayType());
		}

		// The new plays get their numbers only here, from the pairs.
		applyPrimAndSecNumbers(plays, pairs);
		return plays;
	}

}
