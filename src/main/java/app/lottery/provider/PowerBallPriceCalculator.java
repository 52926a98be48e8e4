/*
 * Prices Powerball lines as the base price from PriceCalculator plus, when the ticket has Power
 * Play enabled, a per-combination surcharge read once from the play rule's additionalLotteryPrice
 * object.
 */
package app.lottery.provider;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import lottery.powerball.PowerballDrawings;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import org.json.JSONObject;

public class PowerBallPriceCalculator extends PriceCalculator {

    private static final String TAG = AppUtils.getClassTag(PowerBallPriceCalculator.class);

    /**
     * Surcharge in cents; 0 when the rule lacks a usable powerPlay entry, in which case it adds
     * nothing.
     */
    private int additionalPrice;

    public PowerBallPriceCalculator(JSONObject jPlayRule) {
        super(jPlayRule);
        this.additionalPrice = readAdditionalPrice();
    }

    @Override
    protected int getLinePrice(Ticket ticket, int linePosition) {
        // If the flag is set, the additional price is charged once per combination of the line.
        int linePrice = super.getLinePrice(ticket, linePosition);
        if (((PowerballDrawings) ticket).isPowerplayEnabled()) {
            // linePosition indexes the plays list directly. E.g. base 200, surcharge 100 and 3
            // combinations give 200 + 300 = 500.
            int combinationCount = ((Play) ticket.getPlays().get(linePosition)).getPlayType().getCombinationCount();
            linePrice += this.additionalPrice * combinationCount;
        }
        return linePrice;
    }

    /**
     * Only an additionalLotteryPrice object whose id equals "powerPlay" exactly, case-sensitive,
     * yields a price; a missing object, another id, or a missing value each log a warning and
     * return 0.
     */
    public int readAdditionalPrice() {
		JSONObject jPowerPlay = this.json.optJSONObject("additionalLotteryPrice");
        if (jPowerPlay == null) {
            Log.w(TAG, "No JSONObject for name \"additionalLotteryPrice\" found.");
            return 0;
        }
        String id = jPowerPlay.optString("id", "");

        if (!"powerPlay".equals(id)) {
            Log.w(TAG, "No element with id=powerplay found in in JSONObject \"additionalLotteryPrice\".");
            return 0;
        }

        int priceCent = jPowerPlay.optInt("value", -1);
        if (priceCent == -1){
            Log.w(TAG, "Array element with id=powerplay doesn't have a \"value\" element.");
            return 0;
        }

        return priceCent;
    }
}
