/*
 * Evaluates one Cash4life play result. getTier maps main and cash-ball hits to tiers 1 to 9, or 0
 * for no win, and the constructor prices that tier from the drawing's nine-entry prize array. The
 * tier labels use two strings that are loaded once into static fields and shared by all instances.
 */
package app.games.cash4life;

import de.callavan.lotto.R;

import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;
import app.lottery.filter.PrizeResult;
import app.lottery.filter.Texts;

public class Cash4lifePrize extends PrizeResult {

	// Hilfsstrings, werden nur einmal geladen
	protected static String cashBallShortName;
	protected static String cashBallSuffix;

	public Cash4lifePrize(Play tip, String aCurrencyCode, int aHits, int aHits2, int aCount, long[] prizes) {
		super(tip, aCurrencyCode, aHits, aHits2, aCount);
		
		if (cashBallShortName == null) {
			cashBallShortName = Texts.getText(R.string.cash4life_cash_ball_short);
		}
		if (cashBallSuffix == null) {
			cashBallSuffix = " "+Texts.getText(R.string.cash4life_with_cash_ball);
		}

		int index = getTier();
		// Tier t reads prizes[t-1]; for example, 4 hits with the cash ball is tier 3 and reads
		// prizes[2]. Tier 0 never indexes the array, so its prize is 0.
		prize = isWinning() ? tip.getTicket().applyJackpotRatio(prizes[index-1]) : 0;
		// double jackpot doubles the first tier prize
		if (getTier() == 1 && tip.getTicket().isDoubleJackpot()) {
			prize = prize * 2L;
		}
		// Multiplying by aCount covers every occurrence, e.g. a doubled tier-1 amount counted
		// twice becomes four times the ratio-applied base.
		prize = prize * (long)aCount;

	}

	@Override
	public long getPrize() {
		return prize;
	}

	@Override
	public boolean isJackpot() {
		// Tiers 1 and 2, the five-hit results, count as jackpots and also as pending.
		return isWinning() && getTier() < 3;
	}
	
	@Override
	public boolean isWinning() {
		return getTier() > 0;
	}
	
	@Override
	protected String getPrizeName() {
		 switch (getTier()) {
		 	case 1 : return "5 "+PlayResult.hitsLabel+cashBallSuffix;
		 	case 2 : return "5 "+PlayResult.hitsLabel;
		 	case 3 : return "4 "+PlayResult.hitsLabel+cashBallSuffix;
		 	case 4 : return "4 "+PlayResult.hitsLabel;
		 	case 5 : return "3 "+PlayResult.hitsLabel+cashBallSuffix;
		 	case 6 : return "3 "+PlayResult.hitsLabel;
		 	case 7 : return "2 "+PlayResult.hitsLabel+cashBallSuffix;
		 	case 8 : return "2 "+PlayResult.hitsLabel;
		 	case 9 : return "1 "+PlayResult.hitsLabel+cashBallSuffix;
		 }
		 return PlayResult.noWinLabel;
	}
	
	public int getTier() {
		if (primaryHits == 5 && secondaryHits == 1) {
			return 1;
		}
		if (primaryHits == 5 && secondaryHits == 0) {
			return 2;
		}
		if (primaryHits == 4 && secondaryHits == 1) {
			return 3;
		}
		if (primaryHits == 4 && secondaryHits == 0) {
			return 4;
		}
		if (primaryHits == 3 && secondaryHits == 1) {
			return 5;
		}
		if (primaryHits == 3 && secondaryHits == 0) {
			return 6;
		}
		if (primaryHits == 2 && secondaryHits == 1) {
			return 7;
		}
		if (primaryHits == 2 && secondaryHits == 0) {
			return 8;
		}
		if (primaryHits == 1 && secondaryHits == 1) {
			return 9;
		}
		// Covers 1 hit without the cash ball and every 0-hit result.
		return 0;
	}

	@Override
	public boolean isPending() {
		return getTier() == 1 || getTier() == 2;
	}
}
