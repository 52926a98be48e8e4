/*
 * Keeps a local copy of the price list for each lottery that supports online delivery, plus one
 * historical-prices file. updatePrices runs at most once a day. For each lottery it fetches a
 * version number, compares it with the stored one, and downloads the list only when that version
 * is newer or the stored copy is flagged invalid. Per-lottery preference entries hold the version
 * and a validity flag, and PriceCalculator.loadPriceJson checks that flag before reading the file.
 * A test-pricelist setting skips both the daily limit and the version check.
 */
package app.lottery.provider;

import app.settings.AppSettings;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileDownloader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

public class LottolandPriceDownloader {
	private static final String logTag = AppUtils.getClassTag(LottolandPriceDownloader.class);
	
	
	private boolean downloadHistoricalPrices() {
		Log.i(logTag, "Starting download of Historical prices ...");
		boolean isTestFile = Prefs.getInstance().getBoolean("developDownloadTestFiles", false);
		// The file name, not the server, switches between test and live data; the server list
		// always holds the configured historical-prices URL.
		String url = isTestFile ? AppSettings.getHistoricalPricesTestFileName() : AppSettings.getHistoricalPricesFileName();

		FileDownloader downloader = new FileDownloader(url, "historicalPrices.json");
		downloader.setServerUrl(new String[] {AppSettings.getHistoricalPricesUrl()});
		boolean success = downloader.downloadWithRetries();
		if (success) 
			Log.dm(logTag, "Download of Historical prices succeeded.");
		else 
			Log.e(logTag, "Download of Historical prices failed.", downloader.getLastException());

		return success;
	}
	
	
	private String getPricelistKey(Lottery2 lottery) {
		// The adapter's table name is the last path segment of the price-list URLs.
		LotteryAdapter adapter = LotteryAdapterFactory.forLottery(lottery);
		return adapter.getTableName();
	}
	
	
	public void updatePrices() {
		Prefs prefs = Prefs.getInstance();
		boolean useTestPricelists = prefs.getBoolean("lottolandUseTestPricelists", false); 
		// Test mode ignores the daily check, so every call downloads again.
		if (!useTestPricelists) {
			String prefsKeyLastCheck = "lottolandPricesLastCheck";
			if (AppUtils.isTaskDoneToday(prefsKeyLastCheck)) return;
		}
		
	    boolean success = true;
		
		for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
			LotteryAdapter adapter = LotteryAdapterFactory.forLottery(lottery);
			if (!adapter.supportsOnlineDelivery()) continue;
			
			if (useTestPricelists) {
				// Test lists are always downloaded and stored under version 1.
				if (!downloadPricelist(lottery, 1))
					success = false;
				continue;
			}
			
			int oldVersion = prefs.getInt("lottolandPricesVersion_" + lottery.getCode(), 0);
			int newVersion = downloadPricelistVersion(lottery);
			if (newVersion == -1) {
				success = false;
				continue;
			}
			
			// A missing flag counts as valid here, so only an explicit false from a failed or
			// interrupted download forces a new download at an equal version.
			boolean isValid = prefs.getBoolean("lottolandPricesValid_" + lottery.getCode(), true);
			
			// Example: stored 5, server 5 and flag true skips the download; server 6, or flag
			// false, downloads.
			if (oldVersion >= newVersion && isValid) {
				Log.dm(logTag, "Stored pricelist of " + lottery + " is up-to-date (Version="+oldVersion+").");
				continue;
			}
			
			if (!downloadPricelist(lottery, newVersion))
				success = false;
		}
		
		// Historical prices are fetched after the loop even when some lists failed.
		if (!downloadHistoricalPrices())
			success = false;
		
		// The day is marked done only when everything succeeded, so any failure lets a later call
		// on the same day retry.
		if (success && !useTestPricelists) {
			AppUtils.markTaskDoneToday("lottolandPricesLastCheck");
		}
	}
	
	
	public static String getPriceFileName(Lottery2 lottery) {
		// The lottery code sits between the fixed prefix and ".json", giving one file per lottery
		// in app storage.
		return "lottolandPrices" + lottery.getCode() + ".json";
	}
	
	
	/**
	 * Returns the version from the pricelist?fields=v request, or -1 on a failed download, an
	 * empty body or non-numeric text.
	 */
	private int downloadPricelistVersion(Lottery2 lottery) {
		Log.i(logTag, "Starting download of Lottoland pricelist-version for " + lottery + "...");
		
		// No file name is given, so the body is read with getContent instead of being saved.
		FileDownloader downloader = new FileDownloader("pricelist?fields=v", null);
		downloader.setServerUrl(new String[] { Prefs.getInstance().getString("lottolandPricelistUrl", "https://www.lottoland.com/api/lotteries/") + getPricelistKey(lottery)} );
		boolean success = downloader.downloadWithRetries();
		if (!success) return -1;
		
		String version = downloader.getContent();
		if (version == null || version.length() == 0) {
			Log.e(logTag, "Lottoland pricelist-version request for " + lottery + " returns empty response.");
			return -1;
		}
		
		try {
			// Trimming lets a body such as " 7\n" parse as 7.
			int result = Integer.parseInt(version.trim());
			return result;		
		}
		catch(NumberFormatException e) {
			Log.e(logTag, "Lottoland pricelist-version request for " + lottery + " returns non numeric response: " + version);
			return -1;
		}
	}
	
	
	private boolean downloadPricelist(Lottery2 lottery, int version) {
		Prefs prefs = Prefs.getInstance();
		
		// The flag is cleared before downloading, so a download that fails or never finishes
		// leaves the list invalid and loadPriceJson refuses it.
		prefs.putBoolean("lottolandPricesValid_" + lottery.getCode(), false);
		Log.i(logTag, "Starting download of Lottoland pricelist for " + lottery + "...");

		FileDownloader downloader = new FileDownloader("pricelist", getPriceFileName(lottery));
		boolean useTestPricelists = prefs.getBoolean("lottolandUseTestPricelists", false);
		if (useTestPricelists) {
			String url = prefs.getString("lottolandTestPricelistUrl", "http://pricelists.example/pricelists/");
			downloader.setServerUrl(new String[] {url+getPricelistKey(lottery)});
		}
		else 
			downloader.setServerUrl(new String[] {prefs.getString("lottolandPricelistUrl", "https://www.lottoland.com/api/lotteries/")+getPricelistKey(lottery)});
		
		boolean success = downloader.downloadWithRetries();
		if (success) {
			prefs.putBoolean("lottolandPricesValid_" + lottery.getCode(), true);
			prefs.putInt("lottolandPricesVersion_" + lottery.getCode(), version);
			Log.dm(logTag, "Download of Lottoland prices for " + lottery + " succeeded.");
		}
		else {
			Log.e(logTag, "Download of Lottoland prices for " + lottery + " failed.", downloader.getLastException());
			// Resetting the version to 0 makes the next check download the list again.
			prefs.putInt("lottolandPricesVersion_" + lottery.getCode(), 0);
		}
		
		return success;
	}
	
}
