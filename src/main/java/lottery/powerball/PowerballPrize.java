/*
 * Prize result for one play. The tier comes from the primary and secondary hits, and the base
 * amount is prizes[tier − 1] scaled by the ticket's jackpot ratio. That amount is then multiplied
 * by the power-play factor, doubled for a double-jackpot first tier, and multiplied by quantity.
 * The three label strings are static: they are fetched on the first construction and shared by
 * every later instance.
 */
package lottery.powerball;

import de.callavan.lotto.R;

import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;
import app.lottery.filter.PrizeResult;
import app.lottery.filter.Texts;

public class PowerballPrize extends PrizeResult {

	protected static String shortLabel;
	protected static String withLabel;
	protected static String powerplayFormat;
	
	private int powerplayFactor;

	public PowerballPrize(final Play play, final String currencyCode, final int primaryHits, final int secondaryHits,
			final int quantity, final long[] prizes, final int powerplayFactor) {
		super(play, currencyCode, primaryHits, secondaryHits, quantity);
		this.powerplayFactor = powerplayFactor;
		if (shortLabel == null) {
			shortLabel = Texts.getText(R.string.powerball_powerball_short);
		}
		if (withLabel == null) {
			withLabel = " " + Texts.getText(R.string.powerball_with_powerball);
		}
		if (powerplayFormat == null) {
			powerplayFormat = Texts.getText(R.string.powerball_powerplay_factor);
		}
		// Factor rules: a disabled power play or tier 1 forces 1, and tier 2 caps the factor at 2;
		// a factor of 3 on tier 4 stays 3.
		if (!((PowerballBet) play).isPowerplayEnabled()) {
			this.powerplayFactor = 1;
		}
		if (getTier() == 1) {
			this.powerplayFactor = 1;
		}
		if (this.powerplayFactor > 1 && getTier() == 2) {
			this.powerplayFactor = 2;
		}

		// isWinning() guards the array read, so tier 0 never indexes prizes[-1]; prizes needs at
		// least nine entries. Example: a base of 100 after the ratio, factor 2 and quantity 3 give
		// 600.
		this.prize = this.isWinning() ? play.getTicket().applyJackpotRatio(prizes[getTier() - 1]) * this.powerplayFactor : 0;
		if (getTier() == 1 && play.getTicket().isDoubleJackpot()) {
			this.prize *= 2;
		}
		this.prize *= quantity;
	}
	
	/**
	 * withLabel already starts with a space, so it is appended without one; tier 0 falls through
	 * to the no-win label.
	 */
	private String getTierLabel() {
		switch (getTier()) {
		case 1:
			return "5 " + PlayResult.hitsLabel + withLabel;

		case 2:
			return "5 " + PlayResult.hitsLabel;

		case 3:
			return "4 " + PlayResult.hitsLabel + withLabel;

		case 4:
			return "4 " + PlayResult.hitsLabel;

		case 5:
			return "3 " + PlayResult.hitsLabel + withLabel;

		case 6:
			return "3 " + PlayResult.hitsLabel;

		case 7:
			return "2 " + PlayResult.hitsLabel + withLabel;

		case 8:
			return "1 " + PlayResult.hitsLabel + withLabel;

		case 9:
			return shortLabel;

		default:
			return PlayResult.noWinLabel;
		}		
	}

	@Override
	public long getPrize() {
		return prize;
	}

	@Override
	public boolean isJackpot() {
		return isWinning() && getTier() < 4;
	}

	@Override
	public boolean isWinning() {
		return getTier() > 0;
	}

	@Override
	protected String getPrizeName() {
		String tierLabel = getTierLabel();
		return (powerplayFactor > 1 ?
				tierLabel + " " + String.format(powerplayFormat, powerplayFactor) : tierLabel);
	}
	
	
	/**
	 * Two or one primary hits win only together with the secondary number, and a secondary hit
	 * alone is tier 9. Any other combination, including secondary counts above 1, gives 0.
	 */
	public int getTier() {
		if (this.primaryHits == 5 && this.secondaryHits == 1) {
			return 1;
		}

		else if (this.primaryHits == 5 && this.secondaryHits == 0) {
			return 2;
		}

		else if (this.primaryHits == 4 && this.secondaryHits == 1) {
			return 3;
		}

		else if (this.primaryHits == 4 && this.secondaryHits == 0) {
			return 4;
		}

		else if (this.primaryHits == 3 && this.secondaryHits == 1) {
			return 5;
		}

		else if (this.primaryHits == 3 && this.secondaryHits == 0) {
			return 6;
		}

		else if (this.primaryHits == 2 && this.secondaryHits == 1) {
			return 7;
		}

		else if (this.primaryHits == 1 && this.secondaryHits == 1) {
			return 8;
		}

		else if (this.primaryHits == 0 && this.secondaryHits == 1) {
			return 9;
		}

		else {
			return 0;
		}
	}
}
