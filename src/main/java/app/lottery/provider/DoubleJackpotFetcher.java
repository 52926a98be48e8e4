/*
 * Downloads the drawings data of one lottery, named by its LotteryAdapter, and reports whether its
 * next drawing allows double jackpot.
 */
package app.lottery.provider;

import app.lottery.filter.Lottery2;
import app.settings.AppSettings;
import de.callavan.lotto.util.FileDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks Lottoland whether double jackpot can be played at the next drawing of a lottery.
 */
public class DoubleJackpotFetcher {

    public static class DrawingInfo {
        public boolean doubleJackpotAllowed;
    }

    /**
     * Reads the next drawing ({"next": [{..., "doubleJackpotAllowed": true}]}) from the drawings
     * request URL. No next drawing means not allowed; a failed download throws.
     */
    public DrawingInfo fetchDoubleJackpotInfo(Lottery2 lottery) throws Exception {
        // The settings URL is a format string whose placeholder takes the lottery name.
        String url = String.format(AppSettings.getLottolandDrawingsRequestUrl(),
                LotteryAdapterFactory.forLottery(lottery).getLotteryName());
        FileDownloader downloader = new FileDownloader(null, null);
        downloader.setServerUrl(url);
        // Rethrows the downloader's last exception rather than returning a default, so a failure
        // differs from "not allowed".
        if (!downloader.downloadWithRetries()) {
            throw downloader.getLastException();
        }

        DrawingInfo info = new DrawingInfo();
        JSONArray next = new JSONObject(downloader.getContent()).optJSONArray("next");
        // Only the first entry of "next" is read. A missing or empty array, or a missing flag,
        // leaves doubleJackpotAllowed false.
        if (next != null && next.length() > 0) {
            info.doubleJackpotAllowed = next.getJSONObject(0).optBoolean("doubleJackpotAllowed", false);
        }
        return info;
    }
}
