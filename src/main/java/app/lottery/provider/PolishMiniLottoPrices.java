/*
 * Relies on PriceCalculator behaviour unchanged, adding only the JSON constructor.
 */
package app.lottery.provider;

import org.json.JSONObject;

public class PolishMiniLottoPrices  extends PriceCalculator {

    protected PolishMiniLottoPrices(JSONObject json) {
        super(json);
    }
}
