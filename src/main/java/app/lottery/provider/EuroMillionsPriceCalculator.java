/*
 * Hands the play-rule JSON to PriceCalculator and overrides nothing, so EuroMillions pricing is
 * entirely inherited.
 */
package app.lottery.provider;

import org.json.JSONObject;

public class EuroMillionsPriceCalculator extends PriceCalculator {

    protected EuroMillionsPriceCalculator(JSONObject jPlayRule) {
        super(jPlayRule);
    }
}
