package app.lottery.filter;

import android.os.Build;

import de.callavan.lotto.util.Prefs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Strategy class responsible for loading the drawings file of a lottery. */
public abstract class DrawingsDownloader {
    protected Lottery2 lottery;
    /**
     * Reset to 0 at the start of each read; only a positive value after parsing is stored as the
     * last DB update.
     */
    protected long lastUpdateTime;
    /** Tag to be included in the HTTP User-Agent header. */
    private String tag;

    public DrawingsDownloader(Lottery2 lotto) {
        this.lottery = lotto;
    }

    /** Returns the two file URLs, in the order they are tried.
     * @return the URLs. */
    protected abstract String[] getUrls();

    /**
     * Fetches the drawings file and passes the drawings to the store. The first URL
     * is tried first; if reading it fails, the second URL is read. After a successful
     * read the server access counter is incremented.
     *
     * @param isFullUpdate true if all drawings are to be read, regardless of the
     *     last database update.
     * @param testSuffix suffix appended to the lottery name in the User-Agent header. */
    public void loadDrawings(LotteryStore lotteryStore, boolean isFullUpdate, String testSuffix) {
        String[] urls = getUrls();
        try {
            // getUrls() must return at least two entries. Any exception from the first URL,
            // including one from saving, triggers the second attempt, and a failure there
            // propagates. The counter rises only after a completed read.
            this.readFromUrl(lotteryStore, isFullUpdate, urls[0], testSuffix);
            incrementServerAccessCount();
        } catch (Exception ex) {
            // Try alternative URL
            String message = "Reading from URL \"" + urls[0] + "\" failed. "
                    + "Try reading from \"" + urls[1] + "\"...";
            lotteryStore.setPreference(getClass(), message);
            readFromUrl(lotteryStore, isFullUpdate, urls[1], testSuffix);
            incrementServerAccessCount();
        }
    }

    protected void incrementServerAccessCount() {
        try {
            Prefs prefs = Prefs.getInstance();
            // The default is 1, so the first successful read stores 2.
            int serverAccessCount = prefs.getInt("serverAccessCount", 1);
            prefs.putInt("serverAccessCount", serverAccessCount + 1);
        } catch (Exception ex) {
            // Ignore. Extra measure, no side effects
        }
    }

    private void readFromUrl(LotteryStore lotteryStore, boolean isFullUpdate,
                             String urlString, String testSuffix) {
        lotteryStore.setPreference(getClass(), "Reading \"" + lottery.getCode() + "\" " +
                "file from " + urlString);
        HttpURLConnection urlConnection = null;
        BufferedInputStream inputStream = null;
        BufferedReader reader = null;
        long previousLastUpdateTime = 0L;
        // A full update passes 0, so parseLine gets no previous update time and the User-Agent
        // carries F_.
        if (!isFullUpdate) {
            previousLastUpdateTime = lottery.getLastDbUpdate();
        }
        lastUpdateTime = 0L;
        long start = System.currentTimeMillis();
        final String USER_AGENT = "User-Agent";
        ArrayList<Drawing> drawings = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection)url.openConnection();
            // Connect and read are each limited to 8 s; a timeout throws, and loadDrawings moves
            // to the other URL.
            urlConnection.setConnectTimeout(8000); // 8 sec
            urlConnection.setReadTimeout(8000); // 8 sec
            String headerUserAgent = buildUserAgent(isFullUpdate, previousLastUpdateTime == 0L, tag, testSuffix);
            urlConnection.setRequestProperty(USER_AGENT, headerUserAgent);
            urlConnection.setUseCaches(false);
            inputStream = new BufferedInputStream(urlConnection.getInputStream(), 1024);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // The first line is skipped unread; data starts on the second line.
            reader.readLine(); // eat first line
            drawings = new ArrayList<Drawing>();
            String line = reader.readLine();
            while (line != null) {
                // Blank lines are skipped. parseLine returning false stops the loop, leaving
                // later lines unread.
                if (line.trim().length() == 0 || parseLine(line, previousLastUpdateTime, drawings)) {
                    line = reader.readLine();
                } else {
                    line = null;
                }
            }
            lotteryStore.setPreference(getClass(), "Reading server file for lottery \"" +
                    lottery.getCode() + "\": " + (System.currentTimeMillis() - start) +
                    " msecs.");
        } catch (Exception x) {
            // pass the exception on unchanged
            throw DrawingsDownloader.<RuntimeException>rethrow(x);
        } finally {
            // Closing the reader also closes the streams it wraps. Close errors are dropped so
            // they cannot replace the original exception.
            if (reader != null) {
                try { reader.close(); } catch (Exception ex2) {}
            }
            if (urlConnection != null) {
                try { urlConnection.disconnect(); } catch (Exception ex2) {}
            }
        }
        long dbSaveUpdateStartTime = System.currentTimeMillis();
        // Only reached after a complete read; a failed read leaves the store untouched.
        lotteryStore.saveDrawings(drawings);
        lotteryStore.setPreference(getClass(), "Updating drawings of lottery \"" +
                lottery.getCode() +
                "\" in DB: " + (System.currentTimeMillis() - dbSaveUpdateStartTime) + " msecs.");
        // If parsing never set lastUpdateTime above 0, the stored value is kept.
        if (lastUpdateTime > 0L) {
            lottery.setLastDbUpdate(lastUpdateTime);
        }
    }

    /** Appends the installation id and access count to both URLs and returns them in an
     * order that alternates with the current time. */
    protected String[] buildUrls(String url1, String url2, String testUrl) {
        Prefs prefs = Prefs.getInstance();
        String AX = "";
        try {
            String installationId = prefs.getString("installationId", "NOID");
            int serverAccessCount = prefs.getInt("serverAccessCount", 1);
            // AX has the form ?<installationId>_<count>, e.g. ?NOID_1 when nothing is stored. If
            // prefs fail, AX stays empty and bare URLs are used.
            AX = "?" + installationId + '_' + serverAccessCount;
        } catch (Exception ex) {
            // Ignore. Extra measure, no side effects
        }
        boolean developDownloadTestFiles = prefs.getBoolean("developDownloadTestFiles", false);
        // With the test flag set, both attempts use testUrl.
        if (developDownloadTestFiles) {
            url1 = testUrl;
            url2 = testUrl;
        }
        // Pref drawingsServerUrl (e.g. http://127.0.0.1:8080) replaces scheme and host, keeping the path.
        String server = prefs.getString("drawingsServerUrl", "");
        if (server.length() > 0) {
            url1 = server + url1.replaceFirst("^[^:/]+://[^/]*", "");
            url2 = server + url2.replaceFirst("^[^:/]+://[^/]*", "");
        }
        String[] urls = new String[2];
        urls[0] = url1 + AX;
        urls[1] = url2 + AX;
        // When the current millisecond count is odd, the two URLs swap places.
        if (System.currentTimeMillis() % 2 == 1) {
            urls[0] = url2 + AX;
            urls[1] = url1 + AX;
        }
        return urls;
    }

    public abstract Drawing parseDrawing(
            JSONObject json, String date, String primNumbers, String secNumbers,
            String prizes, String winners, String nextJackpot) throws JSONException;

    /** Parses one line read from the URL and adds its drawing to the list.
     * @param line one line read from the URL.
     * @return false to stop reading further lines. */
    protected abstract boolean parseLine(String line, long previousLastUpdateTime,
                                          List<Drawing> drawings);

    private String buildUserAgent(boolean isFullUpdate, boolean firstTime, String tag,
                                  String testSuffix) {
        Prefs prefs = Prefs.getInstance();
        // This value is returned if building the full string throws.
        String defaultValue = lottery.getCode() + "_unknown";
        try {
            String userAgent = lottery.getName() + testSuffix;
            userAgent += '_';
            // A tag from setTag takes precedence over the F_/I_/A_ marker. The parts are joined by
            // '_': name "X", empty suffix, full update, id "0", release "13", maker "M", model "P"
            // give X_F_0_13_M_P.
            if (tag != null) {
                userAgent += tag + '_';
            } else if (isFullUpdate || firstTime) {
                // I_ marks a non-full read with no previous update time recorded.
                userAgent += isFullUpdate ? "F_" : "I_";
            } else {
                // normal operation
                userAgent +=  "A_";
            }
            // The default here is "0", while buildUrls uses "NOID".
            String installationId = prefs.getString("installationId", "0");
            userAgent += installationId + '_';
            String osVersion = Build.VERSION.RELEASE;
            userAgent += osVersion + '_';
            String manufacturer = Build.MANUFACTURER;
            userAgent += manufacturer + '_';
            String model = Build.MODEL;
            userAgent += model;
            return userAgent;
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Throws the given throwable without wrapping it, also if it is a checked exception. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The call never returns. The throw in front of it only tells Java that the catch block
        // ends there.
        throw (T) thrown;
    }

}
