package app.settings;

import de.callavan.lotto.util.Prefs;

/**
 * Each getter reads one preference key and falls back to the literal default when the key is
 * unset. Stored values are found by these key strings, so renaming a key silently returns the
 * default again.
 */
public class AppSettings
{
    /**
     * Returns the URL of the Spiel77+Jp archive file on the web server.
     */
    public static String getSpiel77JpUrl()
    {
        return Prefs.getInstance().getString("germanLottoSpiel77JpUrl",
                "http://www.archive-server.example/lotto/spiel77_jp_v1.txt");
    }
    
    /**
     * Returns the name of the historical prices archive file on the web server.
     */
    public static String getHistoricalPricesFileName()
    {
        return Prefs.getInstance().getString("historicalPricesServerFileName",
                "historical_prices_v1.txt");
    }


    /**
     * Returns the name of the historical prices test archive file on the web server.
     */
    public static String getHistoricalPricesTestFileName()
    {
        return Prefs.getInstance().getString("historicalPricesServerFileNameTest",
                "historical_prices_v1_test.txt");
    }


    /**
     * Returns the URL of the historical prices archive file on the web server.
     */
    public static String getHistoricalPricesUrl()
    {
        // The default is a directory URL ending in a slash, unlike the full file URLs returned by
        // most other getters here.
        return Prefs.getInstance().getString("historicalPricesUrl",
                "http://www.archive-server.example/lotto/");
    }


    /**
     * Returns the URL of the import info help HTML page.
     */
    public static String getImportInfoHelpUrl()
    {
        return Prefs.getInstance().
                getString("importInfoHelpUrl",
                        "http://www.app-website.example/html_in_app/import_info_help.html");
    }


    /**
     * Returns the URL of the folder of test ticket files (developer menu), ending in a slash.
     */
    public static String getTestTicketsUrl()
    {
        return Prefs.getInstance().getString("testTicketsUrl",
                "http://www.downloads.example/lotto_ticket_files/");
    }


    /**
     * Returns the Lottoland drawings request URL.
     */
    public static String getLottolandDrawingsRequestUrl()
    {
        // The default holds one %s placeholder, so the value must go through String.format with
        // the lottery before it is requested. An overriding value must keep the placeholder.
        return Prefs.getInstance().
                getString("lottolandDrawingsRequestUrl",
                        "https://www.lottoland.com/api/client/v1/drawings?lottery=%s&next=1&last=0");
    }
    
    /**
     * Returns the Lotto ticket ID prefix for the Lottoland ticket encoding scheme.
     */
    public static String getLottolandEncodedTicketPrefix()
    {
        return Prefs.getInstance().getString("lottolandEncodedTicketPrefix", "");
    }


    /**
     * Returns the Lottoland cart URL, by default the site root.
     */
    public static String getLottolandCartUrl()
    {
        return Prefs.getInstance().getString("lottolandCartUrl",
                "https://www.lottoland.com");
    }


    /**
     * Returns 250 when the key is unset.
     */
    public static int getLottolandWinnings()
    {
        return Prefs.getInstance().getInt("lottolandWinnings", 250);
    }


    /**
     * Returns the server path for image uploads.
     */
    public static String getUploadPath()
    {
        return Prefs.getInstance().
                getString("callavanUploadPath", "https://server.backend.example/LottoPhotoUploadServer/upload");
    }


    /**
     * Returns the URL of the ShareSystem more help HTML page.
     */
    public static String getShareSystemMoreHelpUrl()
    {
        return Prefs.getInstance().getString("shareSystemMoreHelpUrl",
                "http://www.app-website.example/html_in_app/anteilsscheine_neu.html");
    }

    
    /**
     * Returns the space-separated list of SNTP hosts.
     */
    public static String getSntpHosts()
    {
        // Entries are separated by single spaces, so an overriding value must keep that separator
        // and no host entry may contain a space.
        return Prefs.getInstance().getString("sntpHostsList",
                "atom.uhr.de bandit.probe-networks.de ntp1.example ntp2.example ntp3.example 213.ip-net02.empolis.com");
    }


    /**
     * Returns true, if the app closer is activated by default.
     */
    public static boolean isAppCloserActivated()
    {
        return Prefs.getInstance().getBoolean("appCloserActivated", true);
    }


    /**
     * Returns the check interval of the app closer.
     */
    public static int getAppCloserCheckInterval()
    {
        // Returns 30 when the key is unset.
        return Prefs.getInstance().getInt("appCloserCheckInterval", 30);
    }


    /**
     * Returns the number of seconds to wait before killing self.
     */
    public static int getAppCloserWaitSecondsBeforeKill()
    {
        // Returns 120 seconds, i.e. two minutes, when the key is unset.
        return Prefs.getInstance().getInt("appCloserWaitSecondsBeforeKill", 120);
    }


    /**
     * Returns the URL of the help HTML page on big win regulations.
     */
    public static String getBigWinHelpUrl()
    {
        return Prefs.getInstance().getString("bigWinHelpUrl",
                "http://www.app-website.example/html_in_app/big_win_help.html");
    }


    /**
     * Returns the build date and time formatted as "dd.MM.yy HH:mm:ss"-like string.
     */
    public static String getBuildDateString()
    {
        // Both constants are zero-padded to seven digits, and substring(1, …) skips the first
        // digit. The remaining six digits are cut into three two-digit pairs. Example: 1230456
        // gives "23.04.56", and a value below 1000000 still yields two-digit fields.
        String dateRevised = String.format("%07d", Integer.valueOf(1140121));
        String timeRevised = String.format("%07d", Integer.valueOf(1141201));
        String result = String.format("%s.%s.%s %s:%s:%s",dateRevised.substring(1, 3),
                dateRevised.substring(3, 5), dateRevised.substring(5, 7),
                timeRevised.substring(1, 3), timeRevised.substring(3, 5), timeRevised.substring(5, 7));
        return result;
    }

    
    /**
     * Returns the name of the daily tasks file.
     */
    public static String getDailyTasksFileName()
    {
        return Prefs.getInstance().getString("dailyTasksFileName", "daily_tasks_v1.txt");
    }

    
    /**
     * Returns the name of the daily tasks test file.
     */
    public static String getDailyTasksTestFileName()
    {
        return Prefs.getInstance().getString("dailyTasksFileNameTest", "daily_tasks_v1_test.txt");
    }
    

    /**
     * Returns the maximum number for tries to download the daily tasks file,
     * if the previous attempts did fail.
     */
    public static int getDailyTasksMaxTries()
    {
        // With the default of 1, only a single attempt is allowed.
        return Prefs.getInstance().getInt("dailyTasksMaxTries", 1);
    }
    
    
    /**
     * Returns the start time of the download of daily tasks in millis.
     */
    public static long getDailyTasksStart()
    {
        // The product is computed in int and then widened to long. 36,000,000 is far inside the
        // int range.
        return Prefs.getInstance().getLong("dailyTasksStart", 10*60*60*1000);  // 10h = 36.000.000 millis
    }


    /**
     * The default is a directory URL ending in a slash.
     */
    public static String getDailyTasksUrl()
    {
        return Prefs.getInstance().getString("dailyTasksUrl",
                "http://www.developer-site.example/daily_tasks/");
    }


    /**
     * Hidden unless the preference is set to true.
     */
    public static boolean isDeveloperNameInInfoBoxVisible()
    {
        return Prefs.getInstance().getBoolean("developerNameInInfoBoxVisible", false);
    }
    
    
    /**
     * Returns the developer page URL.
     */
    public static String getDeveloperPageUrl()
    {
        return Prefs.getInstance().getString("developerPageUrl",
                "http://www.developer-site.example");
    }
    

    /**
     * Returns the download page URL for the free version.
     */
    public static String getDownloadPageFreeUrl()
    {
        // The key is "downloadPageFree", with no Url suffix, and a stored value must use exactly
        // that name.
        String url = Prefs.getInstance().getString("downloadPageFree",
                "https://www.app-portal.example/download.html");
        return url;
    }


    /**
     * Returns the download page URL for the Light version.
     */
    public static String getDownloadPageLightUrl()
    {
        String url = Prefs.getInstance().getString("downloadPageLight",
                "https://www.app-website.example/html/download1.shtml");
        return url;
    }
    

    /**
     * Returns release delay for asynchronously started update executions in millis.
     */
    public static int getExecAsyncUpdPause()
    {
        // The default is 10 * 60 * 1000 = 600,000 millis, i.e. ten minutes.
        int maxDelay = Prefs.getInstance().getInt("execAsyncUpdPause", 10 * 60 * 1000);
        return maxDelay;
    }
    
    
    /**
     * Returns the delay until the server ID is resent to the server.
     */
    public static int getGcmResendIdDelay()
    {
        // Returns 21 when unset. This key starts with "gcmManay", unlike the other GCM keys, and a
        // stored value must use exactly this name.
        return Prefs.getInstance().getInt("gcmManayResendIdDelay", 21);
    }
    
    
    /**
     * Returns the connect timeout of server 1.
     */
    public static int getGcmServer1ConnectTimeout()
    {
        // Servers 1 and 2 share the defaults 10 and 30 but read separate keys, so each server can
        // be tuned on its own.
        return Prefs.getInstance().getInt("gcmManayvServer1ConnectTimeout", 10);
    }
    

    /**
     * Returns the read timeout of server 1.
     */
    public static int getGcmServer1ReadTimeout()
    {
        return Prefs.getInstance().getInt("gcmManayvServer1ReadTimeout", 30);
    }


    /**
     * Returns true, if server 1 should throw an exception.
     */
    public static boolean isGcmServer1ThrowException()
    {
        return Prefs.getInstance().getBoolean("gcmManayvServer1ThrowException", false);
    }


    /**
     * Returns the address of GCM server 1.
     */
    public static String getGcmServer1Url()
    {
        return Prefs.getInstance().getString("gcmManayvServer1Url", "http://gcm-server.example/gcm_server");
    }


    /**
     * Returns the connect timeout of server 2.
     */
    public static int getGcmServer2ConnectTimeout()
    {
        return Prefs.getInstance().getInt("gcmManayvServer2ConnectTimeout", 10);
    }


    /**
     * Returns the read timeout of server 2.
     */
    public static int getGcmServer2ReadTimeout()
    {
        return Prefs.getInstance().getInt("gcmManayvServer2ReadTimeout", 30);
    }


    /**
     * Returns true, if server 2 should throw an exception.
     */
    public static boolean isGcmServer2ThrowException()
    {
        return Prefs.getInstance().getBoolean("gcmManayvServer2ThrowException", false);
    }


    /**
     * Returns the address of GCM server 2.
     */
    public static String getGcmServer2Url()
    {
        return Prefs.getInstance().getString("gcmManayvServer2Url",
                "https://server.backend.example/AppServer/gcm_server");
    }


    /**
     * Returns the address of Archive German Lotto drawings archive.
     */
    public static String getBrileLiaArchiveDrawingsUrl()
    {
        return Prefs.getInstance().getString("brileLiaArchiveDrawingsUrl",
                "http://www.archive-server.example/lotto/lotto_v2_old.txt");
    }


    public static String getBrileLiaNumberSequenceUrl()
    {
        return Prefs.getInstance().getString("brileLiaNumberSequenceUrl",
                "http://www.archive-server.example/lotto/number_sequence_v1.txt");
    }


    /**
     * Returns the URL of the Spiel77+Jp file on the web server,
     * for test purposes only.
     */
    public static String getSpiel77JpTestUrl()
    {
        // This URL is hard-coded and not read from preferences, so it cannot be overridden at run
        // time the way getSpiel77JpUrl can.
        return "http://www.archive-server.example/lotto/spiel77_jp_v1_test.txt";
    }


    /**
     * Returns the URL of the actual numbers sequence on the web server, for test purposes
     * only.
     */
    public static String getNumberSequenceTestUrl()
    {
        // This URL is hard-coded, unlike getBrileLiaNumberSequenceUrl, which reads a
        // preference.
        return "http://www.archive-server.example/lotto/number_sequence_v1_test.txt";
    }
}
