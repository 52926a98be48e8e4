/*
 * Prices a ticket from a price-list JSON loaded by loadPriceJson. Per-line prices are looked up by
 * each play's primary and secondary counts and by its position, then summed and multiplied by the
 * number of draws. A fee is then chosen by ticket kind from a normalFee or systemFee object keyed
 * subscription, hunt or weeks. The double-jackpot surcharge comes from the dyjPrices array by id.
 * Missing JSON parts are logged and read as 0 or null, so an incomplete list yields zero amounts
 * rather than an exception.
 */
package app.lottery.provider;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.provider.ProviderInfo;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PriceCalculator {
	private static final String logTag = AppUtils.getClassTag(PriceCalculator.class);
	
	
	/**
	 * Price list this calculator reads; every lookup goes through it.
	 */
	protected JSONObject json;

	
	protected PriceCalculator(JSONObject json) {
		this.json = json;
	}
	
	
	/**
	 * costs receives the draw price and fee receives the fee. Unlimited tickets are priced
	 * for one week of draws, and jackpot hunts for a single draw. Example: two lines at 150 each,
	 * over 4 weeks with 2 draw days, give 300 × 8 = 2400.
	 */
	public ProviderInfo calculatePrice(Ticket ticket) {
		ProviderInfo info = new ProviderInfo();
		
		// Each line is priced by its own position, so later lines can cost less than the first.
		int sumPrices = 0;
		for (int i = 0; i < ticket.getPlays().size(); i++) {
			sumPrices += getLinePrice(ticket, i);
		}
		
		int weeks = ticket.getDurationInWeeks();
		
		// Example: 3 weeks on 2 weekdays is 6 draws, while an unlimited ticket on 2 weekdays is 2.
		int totalDraws = (ticket.isUnlimited() ? 1 : weeks) * ticket.getWeekdayCount();
		info.costs = sumPrices * (ticket.isJackpotHunt() ? 1 : totalDraws);
		
		// Unlimited is checked before jackpot hunt, so an unlimited hunt is charged the
		// subscription fee; each branch then picks the system variant for system tickets.
		info.fee = ticket.isUnlimited() ? 
				(ticket.isSystemTicket() ? getSystemSubscriptionFee() : getSubscriptionFee()) :
				(ticket.isJackpotHunt() ? 
						(ticket.isSystemTicket() ? getSystemHuntFee() :  getHuntFee()) : 
						(ticket.isSystemTicket() ? getSystemWeeksFee() : getWeeksFee()) );
		
		getCurrency();
		
		return info;
	}
	
	
	/**
	 * Per-combination surcharge for double jackpot, read from the entry with id perLine in
	 * dyjPrices.
	 */
	protected int getDyjPerLinePrice() {
		return findValueById("dyjPrices", "perLine");
	}


	protected int getWeeksFee() {
		return getFee(false, false, false);
	}
	
	
	protected int getHuntFee() {
		return getFee(false, false, true);
	}
	
	
	protected int getSubscriptionFee() {
		return getFee(false, true, false);
	}
	
	
	protected int getSystemWeeksFee() {
		return getFee(true, false, false);
	}
	
	
	protected int getSystemHuntFee() {
		return getFee(true, false, true);
	}
	
	
	protected int getSystemSubscriptionFee() {
		return getFee(true, true, false);
	}
	
	
	
	public static JSONObject loadPriceJson(Lottery2 lottery) {
		Prefs prefs = Prefs.getInstance();
		// The flag defaults to false, so a lottery whose list was never downloaded gets null; the
		// last-check date is cleared under the key that updatePrices uses for its once-a-day
		// check.
		if (!prefs.getBoolean("lottolandPricesValid_" + lottery.getCode(), false)) {
			Log.e(logTag, "Lottoland pricelist file for " + lottery + " is currently not valid.");
			prefs.putLocalDate("lottolandPricesLastCheck", null);
			return null;
		}
		
		String prefsFilename = LottolandPriceDownloader.getPriceFileName(lottery);
		
		String json;
		try {
			json = AppStorage.readDataFile(prefsFilename);
		}
		catch (Exception e) {
			Log.e(logTag, "Reading Lottoland price file for lottery " + lottery + " failed.", e);
			// Read or parse failures clear the valid flag, so updatePrices downloads the list
			// again on its next run.
			prefs.putBoolean("lottolandPricesValid_" + lottery.getCode(), false);
			return null;
		}

		JSONObject result = null;
		try {
			result = new JSONObject(json);
		}
		catch (JSONException e) {
			Log.e(logTag, "Creating a JSON object from Lottoland price file for lottery " + lottery + " failed.", e);
			prefs.putBoolean("lottolandPricesValid_" + lottery.getCode(), false);
			return null;
		}

		return result;
	}
	
	
	/**
	 * Example: prices [150, 140] give 150, 140 and 140 for positions 0, 1 and 2; a missing or
	 * empty price array gives 0 after logging.
	 */
	protected int getLinePrice(Ticket ticket, int lineIndex) {
		Play line = ticket.getPlays().get(lineIndex);
		int primCount = line.getPlayType().getPrimCount();
		int secCount = line.getPlayType().getSecCount();
		
		int[] prices = getLinePrices(primCount, secCount);
		
		int result = 0;
		
		if (prices != null && prices.length > 0) {
			// lines beyond the price array use its last entry
			result = prices[lineIndex >= prices.length ? prices.length-1 : lineIndex];
			// Double jackpot adds the perLine price once for each combination the play type
			// covers.
			if (ticket.isDoubleJackpot())
				result += getDyjPerLinePrice() * line.getPlayType().getCombinationCount();
		}
		else
			Log.e(logTag, "Invalid prices array for predictions " + primCount + "/" + secCount);
			
		return result;
	}
	
	
	private int getFee(boolean isSystem,boolean isSubscription, boolean isHunt) {
		// System tickets read systemFee, and all others read normalFee.
		JSONObject feeObject = this.json.optJSONObject(isSystem ? "systemFee" : "normalFee");
		if (feeObject == null)  {
			Log.w(logTag, "No JSONObject for name \""+(isSystem ? "systemFee" : "normalFee")+"\" found.");
			return 0;
		}
		
		// Subscription wins over hunt, so isHunt only matters when isSubscription is false.
		String key = isSubscription ? "subscription" : (isHunt ? "hunt" : "weeks");
		// -1 marks a missing key, so a fee actually stored as -1 is also read as missing and gives
		// 0.
		int valueInt = feeObject.optInt(key, -1);
		if (valueInt == -1) {
			Log.w(logTag, "No fee element found for key " + key);
			return 0;
		}
		
		return valueInt;
	}
	
	
	protected String getCurrency() {
		return this.json.optString("currency", null);
	}

	
	protected int[] getLinePrices(int primCount, int secCount) {
		JSONObject linesObject = json.optJSONObject("lines");
		if (linesObject == null) {
			Log.w(logTag, "No JSONObject for name \"lines\" found.");
			return null;
		}
		
		// The path is lines/<primary count>/<secondary count>: five primaries and one secondary
		// read lines["5"]["1"].
		JSONObject primObject = linesObject.optJSONObject(Integer.toString(primCount));
		if (primObject == null) {
			Log.w(logTag, "No JSONObject for name \"lines/"+primCount+"\" found.");
			return null;
		}
		
		JSONArray prices = primObject.optJSONArray(Integer.toString(secCount));
		if (prices == null || prices.length() == 0) {
			Log.w(logTag, "No JSONObject for name \"lines/"+primCount+"/"+secCount+"\" found.");
			return null;
		}
		
		int[] result = new int[prices.length()];
		for (int i = 0; i < prices.length(); i++) {
			// Non-numeric entries become 0 through optInt.
			result[i] = prices.optInt(i);
		}
		
		return result;
	}
	
	
	protected int findValueById(String arrayName, String idValue) {
		JSONArray jsonArray = json.optJSONArray(arrayName);
		if (jsonArray == null || jsonArray.length() == 0) {
			Log.w(logTag, "No JSONArray for name \"" + arrayName + "\" found or length() == 0.");
			return 0;
		}
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject currentItem = jsonArray.optJSONObject(i);
			// The first item whose id matches decides; items without an id compare as empty and
			// never match a non-empty id.
			if (currentItem != null && idValue.equals(currentItem.optString("id", ""))) {
				int result = currentItem.optInt("value", -1);
				if (result == -1) {
					Log.w(logTag, "Array element with id="+idValue+" doesn't have a \"value\" element.");
					return 0;
				}
				return result;
			}
		}
		
		Log.w(logTag, "No element with id="+idValue+" found in in JSONArray \"" + arrayName + "\".");
		return 0;
	}
	
	
	protected int getValue(JSONObject object) {
		int result = object.optInt("value", -1);
		// The same convention as the other lookups applies: a missing value or a stored -1 gives
		// 0.
		if (result == -1) {
			Log.w(logTag, "JSONObject "+ object + "\" doesn't have a \"value\" element");
			return 0;
		}
		
		return result;
	}
	
	
	/**
	 * Returns {line price, weeks fee} for one line of the default play type at position 0, or null
	 * when the price list is unavailable or anything throws.
	 */
	public static int[] getNormalPlayPriceAndFee(Lottery2 lottery) {
		try {
			JSONObject priceFile = loadPriceJson(lottery);
			if (priceFile == null) return null;
			
			LotteryAdapter adapter = LotteryAdapterFactory.forLottery(lottery);
			
			// The ticket is local to this call and serves only as pricing input.
			Ticket ticket = lottery.createTicket();
			Play line = lottery.createTip(ticket); 
			line.setPlayType(lottery.createPickRules((String)null));
			// Position 0 selects the first entry of the price array.
			line.setTicketPosition(0);
			ticket.addPlay(line);
			
			 int[] result = new int[2];
			 PriceCalculator priceCalculator = adapter.createPriceCalculator(priceFile);
			 result[0] = priceCalculator.getLinePrice(ticket,  0);
			 result[1] = priceCalculator.getWeeksFee();
			 return result;
		}
		catch(Exception e) {
			Log.e(logTag, "getNormalPlayPriceAndFee() failed.", e);
		}
		
		return null;
	}
}
