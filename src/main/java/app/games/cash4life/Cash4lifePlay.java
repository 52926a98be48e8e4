/*
 * Represents one play on a Cash4life ticket; the constructor and setPlayType reject other ticket
 * and play-type classes with LotteryException. expandPlays splits this play into one NORMAL play
 * per number pair from PrizeOdds, all on the same ticket. It then fills in their numbers through
 * applyPrimAndSecNumbers.
 */
package app.games.cash4life;

import app.lottery.filter.LotteryException;
import app.lottery.filter.Play;
import app.lottery.filter.PlayType;
import app.lottery.filter.PrizeOdds;
import app.lottery.filter.Ticket;

public class Cash4lifePlay extends Play {

	public Cash4lifePlay(Ticket tip) {
		super(tip);
		if (!(tip instanceof Cash4lifeTicket)) {
			throw new LotteryException("Invalid ticket type = "+tip.getClass().getSimpleName()+" for play "+Cash4lifePlay.class.getSimpleName());
		}
	}

	@Override
	public void setPlayType(PlayType playType) {
		if (!(playType instanceof Cash4lifePlayType)) {
			throw new LotteryException("Invalid Play type = "+playType.getClass().getSimpleName()+" for play "+Cash4lifePlay.class.getSimpleName());
		}
		super.setPlayType(playType);
	}

	@Override
	public Play[] expandPlays() {
		PrizeOdds.NumberPair[] tmp = PrizeOdds.getNumberPairs(this);
		Play[] plays = new Play[tmp.length];
		for (int i=0; i<tmp.length; i++) {
			plays[i] = new Cash4lifePlay(ticket);
			plays[i].setPlayType(new Cash4lifePlayType());
		}
		applyPrimAndSecNumbers(plays, tmp);
		return plays;
	}

}
