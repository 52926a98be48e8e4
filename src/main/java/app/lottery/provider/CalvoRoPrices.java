/*
 * Uses PriceCalculator pricing unchanged, adding only the JSON constructor.
 */
package app.lottery.provider;

import org.json.JSONObject;

public class CalvoRoPrices  extends  PriceCalculator {

    protected CalvoRoPrices(JSONObject json) {
        super(json);
    }
}
