package app.lottery.provider;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import app.lottery.filter.Ticket;
import lottery.megamillions.MegaMillionsTicket;

import org.json.JSONObject;

/**
 * Provides access to specific lottery prices in MegaMillions.
 */

public class MegaMillionsPrices extends PriceCalculator {

    private static final String logTag= AppUtils.getClassTag(MegaMillionsPrices.class);

    /** Price added per combination of a play when megaplier is enabled. */
    private int multiplier;

    public MegaMillionsPrices(JSONObject json) {
        super(json);
        // Read once at construction. It is 0 when the JSON lacks it, so no surcharge is added.
        multiplier= getMegaplierValue();
    }

    @Override
    protected int getLinePrice(Ticket ticket, int lineIndex) {
        int linePrice= super.getLinePrice(ticket, lineIndex);

        // With isMegaplierEnabled set, each combination adds the Megaplier value. For example,
        // 6 combinations at 100 add 600 to the base line price.
        if(((MegaMillionsTicket)ticket).isMegaplierEnabled())
        {
            int secNumberCount= ticket.getPlays().get(lineIndex).getPlayType().getCombinationCount();
            linePrice+= multiplier*secNumberCount;
        }

        return linePrice;
    }

    /**
     * Determines the value of Mega Millions Megaplier from the server response.
     *
     * @return Megaplier multiplier, or 0 there is something wrong with the JSON.
     */
    public int getMegaplierValue() {

        JSONObject objMgplr= json.optJSONObject("additionalLotteryPrice");
        if(null == objMgplr)
        {
            Log.w(logTag, "No JSONObject for name \"additionalLotteryPrice\" found.");
            return 0;
        }

        if(!"megaplier".equals(objMgplr.optString("id", "")))
        {
            Log.w(logTag, "No element with id=megaplier found in JSONObject \"additionalLotteryPrice\".");
            return 0;
        }

        // -1 is the absence sentinel, so a literal -1 also yields 0. Every failure path logs and
        // returns 0 rather than throwing.
        int mgplr= objMgplr.optInt("value", -1);
        if(-1 == mgplr)
        {
            Log.w(logTag, "Array element with id=megaplier doesn't have a \"value\" element.");
            return 0;
        }

        return mgplr;
    }
}
