/*
 * Concrete PriceCalculator that keeps every base-class pricing rule and only passes the price JSON
 * through.
 */
package app.lottery.provider;

import org.json.JSONObject;

public class DefaultPriceCalculator extends PriceCalculator {

	public DefaultPriceCalculator(JSONObject json) {
		super(json);
	}
}
