/*
 * Read-only top-level holder for an array of Lottery entries.
 */
package de.callavan.lotto.lottery.historicalprices.prices;

public class Prices {
	private Lottery[] lotteries;

	public Lottery[] getLotteries() {
		return lotteries;
	}
}
