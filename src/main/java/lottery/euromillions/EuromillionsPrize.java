/*
 * Computes the payout for one match result from the drawing's 13-entry prize table. The
 * constructor takes prizes[tier - 1] and lets the ticket scale it through applyJackpotRatio. It
 * then doubles a tier-1 prize when the ticket has a double jackpot, and finally multiplies by
 * count. getTier drives isWinning, isJackpot and getPrizeName from the same hit pair.
 */
package lottery.euromillions;

import app.lottery.filter.Play;
import app.lottery.filter.PrizeResult;

/**
 * Prize for one match result. getTier turns primaryHits and secondaryHits into
 * a rank from 1 to 13, and 0 means no win.
 */
public class EuromillionsPrize extends PrizeResult {
		
		public EuromillionsPrize(final Play play, final String currencyCode, final int primaryHits, final int secondaryHits, final int count, final long[] prizes) {
			super(play, currencyCode, primaryHits, secondaryHits, count);
			// For example, 4 primary hits and 1 secondary hit give tier 5, so prizes[4] is used. A
			// non-winning result never reads the array and gets 0.
			this.prize = isWinning() ? play.getTicket().applyJackpotRatio(prizes[getTier() - 1]) : 0L;
			if (getTier() == 1 && play.getTicket().isDoubleJackpot()) {
				prize *= 2;
			}
			// For example, a prize of 100 with count 3 becomes 300, and count 0 yields 0 even for
			// a win.
			prize *= count;
		}
		
		@Override
		public long getPrize() {return prize;}
		
		@Override
		public boolean isJackpot() {
			// Tiers 1 to 4 count as jackpot: 5+2, 5+1, 5+0 and 4+2.
			return isWinning() && getTier() < 5;
		}
		
		@Override
		public boolean isWinning() {
			return getTier() > 0;
		}
		
		@Override
		protected String getPrizeName() {
			// Labels follow the same tier order as getTier; tier 0 and anything else fall to the
			// no-win label.
			switch(getTier()) {
				case 1 : return "5+2 " + hitsLabel;
				case 2 : return "5+1 " + hitsLabel;
				case 3 : return "5+0 " + hitsLabel;
				case 4 : return "4+2 " + hitsLabel;
				case 5 : return "4+1 " + hitsLabel;
				case 6 : return "4+0 " + hitsLabel;
				case 7 : return "3+2 " + hitsLabel;
				case 8 : return "2+2 " + hitsLabel;
				case 9 : return "3+1 " + hitsLabel;
				case 10 : return "3+0 " + hitsLabel;
				case 11 : return "1+2 " + hitsLabel;
				case 12 : return "2+1 " + hitsLabel;
				case 13 : return "2+0 " + hitsLabel;
				default : return noWinLabel;
			}
		}
		
		/**
		 * The ranking is not by primary hits alone: 2+2 ranks above 3+1, and 1+2 ranks above 2+1.
		 * Pairs not listed, such as 1+1 or 0+2, return 0.
		 */
		public int getTier() {
			// 1 - 5+2
			// 2 - 5+1
			// 3 - 5+0
			// 4 - 4+2
			// 5 - 4+1
			// 6 - 4+0
			// 7 - 3+2
			// 8 - 2+2
			// 9 - 3+1
			// 10 - 3+0
			// 11 - 1+2
			// 12 - 2+1
			// 13 - 2+0
			if (primaryHits == 5 && secondaryHits == 2) {
				return 1;
			} else if (primaryHits == 5 && secondaryHits == 1) {
				return 2;
			} else if (primaryHits == 5 && secondaryHits == 0) {
				return 3;
			} else if (primaryHits == 4 && secondaryHits == 2) {
				return 4;
			} else if (primaryHits == 4 && secondaryHits == 1) {
				return 5;
			} else if (primaryHits == 4 && secondaryHits == 0) {
				return 6;
			} else if (primaryHits == 3 && secondaryHits == 2) {
				return 7;
			} else if (primaryHits == 2 && secondaryHits == 2) {
				return 8;
			} else if (primaryHits == 3 && secondaryHits == 1) {
				return 9;
			} else if (primaryHits == 3 && secondaryHits == 0) {
				return 10;
			} else if (primaryHits == 1 && secondaryHits == 2) {
				return 11;
			} else if (primaryHits == 2 && secondaryHits == 1) {
				return 12;
			} else if (primaryHits == 2 && secondaryHits == 0) {
				return 13;
			} else {
				return 0;
			}
		}
}
