/*
 * Wraps a prices JSON object and exposes two maps from it, each sorted by ascending share divisor:
 * dyjPrices, read from an array of id/value entries, and normalFee, read from an object keyed by
 * the divisors that Beltemex.Companion.getShareDivisors() lists. A JSONException from either read
 * is rethrown unchecked through rethrow, so callers get it without a throws clause. createDefault
 * goes through the shared DEFAULT helper. That helper loads the lottery's price JSON via
 * PriceCalculator.loadPriceJson and, when that returns null, builds the prices from an embedded
 * JSON text instead.
 */
package app.lottery.provider;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.SortedMap;
import java.util.TreeMap;

import app.beltemex.Beltemex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BelteMexPrices extends PriceCalculator {

    /**
     * Single shared helper instance; its createDefault builds a new BelteMexPrices on every call,
     * so no prices are cached here.
     */
    public static final BelteMexPricesDefaults DEFAULT= new BelteMexPricesDefaults();

    private static final String logTag= AppUtils.getClassTag(BelteMexPrices.class);

    public BelteMexPrices(JSONObject pricesJson) {
        super(pricesJson);
    }

    /**
     * Builds the map from the dyjPrices array, keyed by each entry's id parsed as an integer. A
     * missing array yields an empty map, and entries whose value is absent or 0 are skipped, since
     * optInt reads both as 0. A later entry with the same id replaces an earlier one. Example:
     * [{"id":"5","value":700},{"id":"2","value":300}] gives {2=300, 5=700}, because the TreeMap
     * orders keys whatever the array order.
     */
    public SortedMap<Integer, Integer> getDyjPrices() {
        try
        {
            JSONArray japrices= json.optJSONArray("dyjPrices");
            if(null == japrices)
            {
                return new TreeMap<>();
            }

            SortedMap<Integer, Integer> map= new TreeMap<>();

            for(int i= 0; i < japrices.length(); i++)
            {
                // getJSONObject throws JSONException when an element is not an object, which ends
                // the whole parse through rethrow rather than skipping that element.
                JSONObject obprice= japrices.getJSONObject(i);
                if(null == obprice)
                {
                    continue;
                }

                String sval= obprice.optString("id");
                if(null == sval)
                {
                    continue;
                }
                int value= obprice.optInt("value");
                if(0 == value)
                {
                    continue;
                }

                int divisorListSize= Integer.parseInt(sval);
                map.put(divisorListSize, value);
            }

            return map;
        }
        catch(JSONException e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Returns normal fees keyed by divisor, only for divisors from
     * Beltemex.Companion.getShareDivisors(). The map is empty if "normalFee" is missing.
     */
    public SortedMap<Integer, Integer> getNormalFee() {
        try
        {
            JSONObject jprices= json.optJSONObject("normalFee");
            if(null == jprices)
            {
                Log.e(logTag, "No value found for key normalFee in Beltemex prices JSON");
                return new TreeMap<>();
            }

            SortedMap<Integer, Integer> map= new TreeMap<>();

            // Only divisors listed by getShareDivisors are looked up, so extra keys in normalFee
            // are ignored. getInt throws JSONException for a listed divisor with no key, which
            // aborts the call via rethrow; only an explicit 0 reaches the log branch and is left
            // out of the map.
            for(int divisor : Beltemex.Companion.getShareDivisors())
            {
                int dprice= jprices.getInt(String.valueOf(divisor));
                if(0 != dprice)
                {
                    map.put(divisor, dprice);
                }
                else
                {
                    Log.e(
                            logTag, "No value or 0 value found" +
                            " for key " + divisor + " in normalFee element of Beltemex prices JSON");
                }
            }

            return map;
        }
        catch(JSONException e)
        {
            throw rethrow(e);
        }
    }

    public static BelteMexPrices createDefault() {
        return DEFAULT.createDefault();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler infer T as RuntimeException at call sites, so a
        // checked JSONException escapes undeclared. The RuntimeException return type lets callers
        // write "throw rethrow(e)", so the compiler treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * The private constructor leaves DEFAULT as the only instance built here.
     */
    public static final class BelteMexPricesDefaults {

        private BelteMexPricesDefaults() {
        }

        public BelteMexPrices createDefault() {
            try
            {
                JSONObject priceJson= PriceCalculator.loadPriceJson(Beltemex.Companion.getInstance());
                // A null result from loadPriceJson selects the embedded fallback text; a non-null
                // result is used as is, even if it lacks normalFee or dyjPrices.
                if(null == priceJson)
                {
                    priceJson= new JSONObject("\n"
                            + "                {\n"
                            + "                    \"normalFee\": {\n"
                            + "                    \"100\": 24999,\n"
                            + "                    \"1\": 499,\n"
                            + "                    \"2\": 899,\n"
                            + "                    \"5\": 1999,\n"
                            + "                    \"50\": 14999,\n"
                            + "                    \"20\": 6499,\n"
                            + "                    \"10\": 3499\n"
                            + "                },\n"
                            + "                    \"systemFee\": {\n"
                            + "\n"
                            + "                },\n"
                            + "                    \"dyjPrices\": [\n"
                            + "                    {\n"
                            + "                        \"id\": \"2\",\n"
                            + "                        \"value\": 900\n"
                            + "                    },\n"
                            + "                    {\n"
                            + "                        \"id\": \"10\",\n"
                            + "                        \"value\": 3500\n"
                            + "                    },\n"
                            + "                    {\n"
                            + "                        \"id\": \"5\",\n"
                            + "                        \"value\": 2000\n"
                            + "                    },\n"
                            + "                    {\n"
                            + "                        \"id\": \"100\",\n"
                            + "                        \"value\": 25000\n"
                            + "                    },\n"
                            + "                    {\n"
                            + "                        \"id\": \"50\",\n"
                            + "                        \"value\": 15000\n"
                            + "                    },\n"
                            + "                    {\n"
                            + "                        \"id\": \"20\",\n"
                            + "                        \"value\": 6500\n"
                            + "                    },\n"
                            + "                    {\n"
                            + "                        \"id\": \"1\",\n"
                            + "                        \"value\": 500\n"
                            + "                    }\n"
                            + "                    ],\n"
                            + "                    \"currency\": \"EUR\",\n"
                            + "                    \"valid\": true,\n"
                            + "                    \"v\": 3\n"
                            + "                }\n"
                            + "            ");
                    Log.e(logTag, "No Beltemex prices found on SD Card. Backup prices used.");
                }

                return new BelteMexPrices(priceJson);
            }
            catch(JSONException e)
            {
                throw rethrow(e);
            }
        }
    }
}
