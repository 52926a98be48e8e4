/*
 * Prices one Calvoro match result. getTier ranks the primary and secondary hit counts into tiers 1
 * to 12, or 0 for no win. The constructor reads that tier's entry from the drawing's twelve-entry
 * prize table. Tiers 1 to 4 count as jackpots.
 */
package app.calvoro;

import app.lottery.filter.Play;
import app.lottery.filter.PrizeResult;

public class CalvoroWin extends PrizeResult {

	public CalvoroWin(Play tip, String currencyIsoCode, int hits, int bonusHits, int count, long[] prizes) {
		super(tip, currencyIsoCode, hits, bonusHits, count);
		// Tier n reads prizes[n - 1], so 4+1 hits (tier 5) take prizes[4]. The jackpot ratio is
		// applied before the tier-1 doubling and before multiplying by the count.
		this.prize = isWinning() ? tip.getTicket().applyJackpotRatio(prizes[getTier() - 1]) : 0;

		if (getTier() == 1 && tip.getTicket().isDoubleJackpot()) {
			this.prize *= 2;
		}
		// The count scales the whole amount, so a count of 3 triples the prize.
		this.prize *= (long) count;
	}

	@Override
	public long getPrize() {
		return prize;
	}

	@Override
	public boolean isJackpot() {
		return isWinning() && getTier() < 5;
	}

	@Override
	public boolean isWinning() {
		return getTier() > 0;
	}

	@Override
	protected String getPrizeName() {

		// Tier 0 and any value outside 1 to 12 fall through to the no-win label.
		switch (getTier()) {
		case 1:
			return "5+2 " + hitsLabel;
		case 2:
			return "5+1 " + hitsLabel;
		case 3:
			return "5+0 " + hitsLabel;
		case 4:
			return "4+2 " + hitsLabel;
		case 5:
			return "4+1 " + hitsLabel;
		case 6:
			return "4+0 " + hitsLabel;
		case 7:
			return "3+2 " + hitsLabel;
		case 8:
			return "3+1 " + hitsLabel;
		case 9:
			return "2+2 " + hitsLabel;
		case 10:
			return "3+0 " + hitsLabel;
		case 11:
			return "1+2 " + hitsLabel;
		case 12:
			return "2+1 " + hitsLabel;
		default:
			return noWinLabel;
		}
	}

	/**
	 * Ranks primary + secondary hits: 2+2 ranks above 3+0, and 1+2 ranks
	 * above 2+1. All other combinations give 0. getPrizeName must follow the same order.
	 */
	public int getTier() {
		if (primaryHits == 5 && secondaryHits == 2) {
			return 1;
		}
		if (primaryHits == 5 && secondaryHits == 1) {
			return 2;
		}
		if (primaryHits == 5 && secondaryHits == 0) {
			return 3;
		}
		if (primaryHits == 4 && secondaryHits == 2) {
			return 4;
		}
		if (primaryHits == 4 && secondaryHits == 1) {
			return 5;
		}
		if (primaryHits == 4 && secondaryHits == 0) {
			return 6;
		}
		if (primaryHits == 3 && secondaryHits == 2) {
			return 7;
		}
		if (primaryHits == 3 && secondaryHits == 1) {
			return 8;
		}
		if (primaryHits == 2 && secondaryHits == 2) {
			return 9;
		}
		if (primaryHits == 3 && secondaryHits == 0) {
			return 10;
		}
		if (primaryHits == 1 && secondaryHits == 2) {
			return 11;
		}
		if (primaryHits == 2 && secondaryHits == 1) {
			return 12;
		}
		return 0;
	}
}
