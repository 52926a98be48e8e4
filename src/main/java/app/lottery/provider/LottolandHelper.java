/*
 * Handles the web cart round trip for tickets. buildCartUrl and buildCartUrlFromJson compose a
 * cart URL from an encoded ticket or from JSON fields, then add partner and order ids.
 * parseReturnUrl reads the order id, status and cost back from the URL the cart returns to the
 * app. Both builders take their host from getBaseUrl, which switches to a stored test URL in test
 * mode. The other static helpers check a draw-date window, compare the app version against a
 * stored minimum and build a Basic authorization header.
 */
package app.lottery.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import app.settings.AppSettings;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import org.threeten.bp.LocalDate;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class LottolandHelper {
	private static final String logTag = AppUtils.getClassTag(LottolandHelper.class);
		
	
	/**
	 * Result of parseReturnUrl; status and cost stay null when their query parameters are missing.
	 */
	public static class ReturnUrlData {
		/**
		 * Only the exact lower-case "success" counts, and a null status gives false.
		 */
		public boolean isSuccess() { return "success".equals(status); }
		
		public String orderId;
		
		public String status;
		public String cost;
	}
	
	
	/**
	 * Returns null when the host differs, the path is missing or parsing throws. Example: a
	 * matching host with path "/A17" and query status=success&cost=300 gives orderId "A17", status
	 * "success" and cost "300".
	 */
	public static ReturnUrlData parseReturnUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			String authority = uri.getHost();
			// The host must match exactly, case included; any other URI is not a return URL and
			// yields null without logging.
			if (authority == null || !authority.equals("lottoland")) 
				return null;
			
			Log.dm(logTag, "Lottoland return URL: " + url);
			ReturnUrlData result = new ReturnUrlData();
			
			String path = uri.getPath();
			if (path == null) {
				Log.e(logTag, "orderId (query path) missing in Lottoland URI: " + url);
				return null;
			}
			// The leading slash is dropped so that only the id remains.
			result.orderId = path.startsWith("/") ? path.substring(1) : path;
			
			String status = uri.getQueryParameter("status");
			// A missing status or cost is only logged, and the result is still returned.
			if (status == null) 
				Log.e(logTag, "Parameter \"status\" missing in Lottoland URI: " + url);
			result.status = status;
			
			String cost = uri.getQueryParameter("cost");
			if (cost == null) 
				Log.e(logTag, "Parameter \"cost\" missing in Lottoland URI: " + url);
			result.cost = cost;
			
			return result;
		}
		catch(Exception e) {
			Log.e(logTag, "Retrieving data from actionViewIntentUri \"" + url + "\" failed.", e);
			return null;
		}
	}
	
	
	public static String buildCartUrl(Ticket ticket, boolean isTestEnvironment) {
	
		// The ticket's lottery selects the adapter, whose encoder produces the ticket string; a
		// null string aborts with null.
		LotteryAdapter adapter = LotteryAdapterFactory.forLottery(ticket.getLottery());
		String encodedTicket = adapter.getTicketEncoder().encodeTicket(ticket, false, false, false);
		if (encodedTicket == null) {
			Log.e(logTag, "Encoding ticket for Lottoland delivery failed for " + ticket.getLottery());
			return null;
		}
		
		String cartEntry = AppSettings.getLottolandEncodedTicketPrefix() + encodedTicket;
		Prefs prefs = Prefs.getInstance();
		String serverUrl = getBaseUrl(isTestEnvironment);
		
		// A stored promo code is added only when its date, stored as dd.MM.yy, parses and
		// DayCalendar reports the same day; a bad date is logged and the URL is built without the
		// code.
		String promoCodeDateStr = prefs.getString("lottolandPromoCodeDate", null);
		String promoCodeStr = "";
		if (promoCodeDateStr != null) {
	    	try {
				Date promoDate = new SimpleDateFormat("dd.MM.yy").parse(promoCodeDateStr);
				DayCalendar calendar = new DayCalendar(promoDate.getTime());
				if (calendar.isSameDay()) {
					String promoCode = prefs.getString("lottolandPromoCode", null);
					if (promoCode != null && promoCode.length() > 0) {
						promoCodeStr = "&mc=" + promoCode;
						Log.dm(logTag, "LL promo code \"" + promoCode + "\" added to LL-URL.");
					}
				}
	    	}
	    	catch(Exception e) {
	    		Log.e(logTag, "Invalid promo code date string \""+promoCodeDateStr
	    				+ "\"in value for PREFS key \"lottolandPromoCodeDate\".");
	    	}
		}

		String actionViewIntentUri = "/warenkorb";
		// Parameters come in this order: tickets, optional mc, partner id, then the ticket uid as
		// o; values are concatenated as they are.
		String url = serverUrl + actionViewIntentUri
			+ "?tickets=" + cartEntry 
			+ promoCodeStr
			+ "&pid=" + getPartnerId() 
			+ "&o=" + ticket.getUid();
		
		return url;
	}
	
	
	public static String getBaseUrl(boolean isTestEnvironment) {
		String serverUrl = null;
		Prefs prefs = Prefs.getInstance();

		// Test mode replaces the configured cart URL with the stored test URL, or with its default
		// when none is stored.
		serverUrl = AppSettings.getLottolandCartUrl();
		if (isTestEnvironment) {
			serverUrl = prefs.getString("lottolandTestUrl", "https://www1.test.lottoland.com");
			Log.i(logTag, "Lottoland test URL used: " + serverUrl);
		}
		
		return serverUrl;
	}
	
	
	/**
	 * Returns {url, id} or null. A non-empty llCartPath is used as the whole query; otherwise the
	 * query is built from llCartTickets plus an optional llCartCode.
	 */
	public static String[] buildCartUrlFromJson(Context context, JSONObject data, boolean isTestEnvironment) {
		// A given llCartUrl is concatenated directly, so it must end with its own query separator,
		// as the default does.
		String serverUrl = data.optString("llCartUrl", getBaseUrl(isTestEnvironment)+"/warenkorb?");
		String cartQuery = data.optString("llCartPath");
		// Stays null when llCartPath is used, so the store then receives null tickets.
		String cartTickets = null;
		if (cartQuery == null || cartQuery.length() == 0) {
			cartTickets = data.optString("llCartTickets");
			if (cartTickets == null || cartTickets.length() == 0)
				{ Log.e(logTag, "Value for JSON key \"llCartTickets\" missing."); return null; }
			cartQuery = "tickets="+cartTickets;
			
			String promoCodeStr = data.optString("llCartCode");
			if (promoCodeStr != null && promoCodeStr.length() > 0)
				cartQuery = cartQuery +"&mc=" + promoCodeStr;
		}
		
		String urlFull = serverUrl + cartQuery;
		
		String promoActionUid = data.optString("llCartName");
		if (promoActionUid == null || promoActionUid.length() == 0)
			{ Log.e(logTag, "Value for JSON key \"llCartName\" missing."); return null; }
		
		// The store returns the id that becomes the o parameter, so storing must come first; it
		// receives the URL before the partner and id are appended.
		String id = PromoActionStore.getInstance().storePromoAction(context, cartTickets, promoActionUid, urlFull);
		if (id == null)
			return null;
		
		urlFull += "&pid=" + getPartnerId() + "&o=" + id;

		return new String[] { urlFull, id };
	}
	
	
	public enum DrawDateValidity { IN_THE_PAST, VALID, TOO_FAR_IN_THE_FUTURE };
	
	
	public static DrawDateValidity validateDrawDate(LocalDate lotteryDate) {
		final LocalDate today = ZoneTimeUtil.getToday();
		if (lotteryDate.isBefore(today)) return DrawDateValidity.IN_THE_PAST;
		// The valid window runs from today through today plus 28 days, both inclusive: plus 28 is
		// VALID, plus 29 is TOO_FAR_IN_THE_FUTURE and yesterday is IN_THE_PAST.
		if (lotteryDate.isAfter(today.plusDays(28L))) return DrawDateValidity.TOO_FAR_IN_THE_FUTURE;
		return DrawDateValidity.VALID;
	}

	
	public static String getAuthorizationHeader() {
		try {
			String lotteryAuthentication = "LOTTOLAND_USER:LOTTOLAND_PASSWORD";
			// NO_WRAP keeps the Base64 text on a single header line; an encoding failure returns
			// an empty string.
			return "Basic " +  Base64.encodeToString(lotteryAuthentication.getBytes("UTF-8"), Base64.NO_WRAP);
		}
		catch(UnsupportedEncodingException e) {
			Log.e(logTag, "Encoding of authorization string failed.", e);
			return "";
		}
	}
	
	
	public static boolean isVersionSupported(Context context) {
		// With no stored minimum the threshold is 0, so every version passes.
		int minimumVersionCode = Prefs.getInstance().getInt("lottolandMinVersionCode", 0);
		
		int appVersionCode = AppUtils.getVersionCode(context);
		return appVersionCode >= minimumVersionCode;
	}
	
	
	public static String getPartnerId() {
		return "YOUR_PARTNER_ID";
	}
}
