/*
 * Read-only holder that pairs a lottery name with its array of Price entries.
 */
package de.callavan.lotto.lottery.historicalprices.prices;

public class Lottery {
	private String name;
	private Price[] prices;

	public String getName() {
		return name;
	}

	public Price[] getPrices() {
		return prices;
	}
}
