package de.callavan.lotto.util;

import de.callavan.lotto.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Debug;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.TextResolver;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.resources2.StringResources;

import de.callavan.lotto.gui.HelpViewActivity;
import de.callavan.lotto.gui.ResourceStringProvider;
import de.callavan.lotto.gui.BaseActivity2;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.provider.LottoProvider;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONObject;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * The Class AppUtils contains Android specific application utility code. All methods are public static.
 */
public class AppUtils {

    /** Log tag. */
    private static final String logTag = getClassTag(AppUtils.class);

    /** The version name from Android manifest. */
    private static String cachedVersionName = null;

     /** The version code from Android manifest. */
    private static int cachedVersionCode = 0;

    private static boolean largeTextLogged = false;

    /**
     * German defaults used until initResources replaces them with the localized strings.
     */
    private static String todayLabel = "Heute";
    private static String yesterdayLabel = "Gestern";

    /**
     * Gets the free app launch intent.
     *
     * @param context the context
     * @return launch Intent for the Free app, if installed
     */
    public static Intent getFreeAppLaunchIntent(Context context) {
        // Remains null when the package is not installed or has no launcher activity. Failures
        // while listing packages are logged and also give null.
        Intent freeAppIntent = null;
        try {
            PackageManager pm = context.getPackageManager();
            for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                if ("de.callavan.lotto".equals(packageInfo.packageName)) {
                    freeAppIntent = pm.getLaunchIntentForPackage("de.callavan.lotto");
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Determining, if FREE is installed, failed.", e);
        }

        return freeAppIntent;
    }

    /**
     * Creates the Lottoland help intent.
     *
     * @param context the context
     * @return help Intent for Lottoland welcome text
     */
    public static Intent createLottolandHelpIntent(Context context) {
        Intent helpIntent = null;
        try {
            helpIntent = new Intent(context, HelpViewActivity.class);
            helpIntent.putExtra("htmlFileId", StringResources.lottoland_help);
        } catch (Exception e) {
            Log.e(logTag, "Creating lottolandHelpIntent failed.", e);
            return null;
        }
        return helpIntent;
    }

    /**
     * Gets the version code from AndroidManifest.xml.
     *
     * @param context the context
     * @return the version code
     */
    public static int getVersionCode(Context context) {
        // Zero doubles as "not cached yet". After a failed lookup the method therefore queries the
        // PackageManager again on the next call. Both version getters fill both cached fields.
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Package not found. Can't set version.", e);
            return 0;
        }
        cachedVersionName = pi.versionName;
        cachedVersionCode = pi.versionCode;
        return cachedVersionCode;
    }

    /**
     * Gets the version name from AndroidManifest.xml.
     *
     * @param context the context
     * @return the version name
     */
    public static String getVersionName(Context context) {
        // The name is cached together with the code, so whichever getter runs first serves both
        // afterwards. "?" is returned, and nothing cached, when the package lookup fails.
        if (cachedVersionName != null) {
            return cachedVersionName;
        }
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Package not found. Can't set version.", e);
            return "?";
        }
        cachedVersionName = pi.versionName;
        cachedVersionCode = pi.versionCode;
        return cachedVersionName;
    }

    /**
     * Inits the android resources (Drawables, Strings, ..)
     *
     * @param context the context
     */
    public static void initResources(Context context) {
        loadDayLabels(context);
        loadTicketColors(context);
    }

    /**
     * Load day labels.
     *
     * @param context the context
     */
    private static void loadDayLabels(Context context) {
        todayLabel = context.getString(R.string.misc_today);
        yesterdayLabel = context.getString(R.string.misc_yesterday);
    }

    public static Lottery2[] getActiveLotteries() {
        List<Lottery2> filterLotteries = new ArrayList<Lottery2>();
        Lotteries lotteries = Lotteries.getInstance();
        // The two extra lotteries, when enabled, come first. The order of this list is the order
        // returned.
        if (Prefs.getInstance().getBoolean("lightActivated", false)) {
            filterLotteries.add(lotteries.getLotteryByInternalName("Megamillions"));
            filterLotteries.add(lotteries.getLotteryByInternalName("Powerball"));
        }
        filterLotteries.add(lotteries.getLotteryByInternalName("Minilotto"));
        filterLotteries.add(lotteries.getLotteryByInternalName("Cash4lifeDaily"));
        filterLotteries.add(lotteries.getLotteryByInternalName("Beltemex"));
        return (Lottery2[])filterLotteries.toArray(new Lottery2[0]);
    }

    private static int[] ticketNameColors;
    private static void loadTicketColors(Context context) {
        // The slot order defines the colorIndex values accepted by getTicketNameColor.
        ticketNameColors = new int[4];
        ticketNameColors[0] = context.getResources().getColor(R.color.ticket_name_color_grey);
        ticketNameColors[1] = context.getResources().getColor(R.color.ticket_name_color_red);
        ticketNameColors[2] = context.getResources().getColor(R.color.ticket_name_color_yellow);
        ticketNameColors[3] = context.getResources().getColor(R.color.ticket_name_color_green);
    }

    /**
     * Checks if is installed on external storage.
     *
     * @param context the context
     * @return true, if is installed on external storage
     */
    @SuppressLint("InlinedApi")
    public static boolean isInstalledOnExternalStorage(Context context) {
        boolean isInstalledOnSd = false;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Bit test on the application flags; any non-zero result means installed on external
            // storage.
            isInstalledOnSd = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0);
            Log.d(logTag, "isInstalledOnExternalStorage() = " + isInstalledOnSd);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Package not found. Can't get isInstalledOnExternalStorage()", e);
            return false;
        }
        return isInstalledOnSd;
    }

    /**
     * Checks if is large text enabled.
     *
     * @param context the context
     * @return true, if is enabled
     */
    public static boolean isLargeTextEnabled(Context context) {
        // The small margin above 1 keeps float noise on a standard scale from counting as large
        // text. The failure value -1 also yields false.
        return getFontScale(context) > 1.01;
    }

    /**
     * Checks if is Build.VERSION.SDK_INT Jelly Bean or later.
     *
     * @return true, if is Android Jelly Bean or later
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Checks if is Build.VERSION.SDK_INT Lollipop or later.
     *
     * @return true, if is Android Lollipop or later
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if is preferences option to enable develop log.
     *
     * @return true, if is app log enabled
     */
    public static boolean isDevelopLogEnabled() {
        return Prefs.getInstance().getBoolean("developLogEnabled", false);
    }

    /**
     * Checks if is developer mode enabled in preferences.
     *
     * @return true, if is developer mode
     */
    public static boolean isDeveloperMode() {
        return Prefs.getInstance().getBoolean("developMode", false);
    }

    public static boolean isLargeDensity() {
        return MainActivity.densityFactor > 2.5;
    }

    /**
     * Checks if is low density (LDPI).
     *
     * @return true, if is low density
     */
    public static boolean isLowDensity() {
        // QVGA displays are never reported as low density, whatever their density factor.
        if (MainActivity.qvgaDisplay) {
            return false;
        }
        return MainActivity.densityFactor < 1.2;
    }

    public static boolean isLottolandTestAccessEnabled() {
        return Prefs.getInstance().getBoolean("lottolandTestAccess", false);
    }

    /**
     * Checks "onlineDeliveryActivated" preference option.
     *
     * @return true, if lotto online delivery is activated in preferences
     */
    public static boolean isOnlineDeliveryActivated() {
        // Without a stored value, delivery is on by default except in the light edition.
        return Prefs.getInstance().getBoolean("onlineDeliveryActivated", ! MainActivity.lightActivated);
    }

    /**
     * Checks if "Online delivery" option is selectable in preferences.
     *
     * @return true, if "Online delivery" option is selectable
     */
    public static boolean isOnlineDeliverySelectable() {
        Prefs prefs = Prefs.getInstance();
        // Without a stored value, the option is selectable only in the light edition and outside
        // both app stores.
        return prefs.getBoolean("onlineDeliverySelectable", MainActivity.lightActivated
                && ! prefs.getBoolean("googlePlayStore", false)
                && ! prefs.getBoolean("amazonAppShop", false));
    }

    /**
     * Checks if is medium (HDPI) or high density (XHDPI, Full HD, ...).
     *
     * @return true, if high density
     */
    public static boolean isMediumDensityOrHigher() {
        return MainActivity.densityFactor > 1.8;
    }

    /**
     * Play beep in a secondary thread.
     */
    public static void playDoubleBeep() {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        ToneGenerator p = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                        p.startTone(ToneGenerator.TONE_PROP_BEEP2);
                        // The sleep keeps this worker thread alive while the tone plays, without
                        // blocking the caller.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        Log.e(logTag, "playDoubleBeep(); failed.", e);
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            Log.e(logTag, "playDoubleBeep(); failed.", e);
        }
    }

    /**
     * Gets the short name for the class. Strips leading "de.callavan.lotto." from name and inserts
     * "class=". Short name is more convenient for logging and debugging.
     *
     * @param c the class
     * @return the class name
     */
    public static String getClassTag(Class c) {
        String className = c.getName();
        if (className.startsWith("de.callavan.lotto")) {
            // The prefix "de.callavan.lotto." is 18 characters, so "de.callavan.lotto.util.AppUtils"
            // becomes "util.AppUtils" and the tag " class=util.AppUtils".
            className = className.substring(18);
        }
        return " class=" + className;
    }

    /**
     * Gets the store suffix for version.
     *
     * @return the store suffix
     */
    public static String getStoreSuffix() {
        String suffix = "F";
        if (MainActivity.lightActivated) {
            suffix = " L";
        }

        // The store flags override the edition suffix, and Amazon wins over Google Play when both
        // are set.
        if (Prefs.getInstance().getBoolean("amazonAppShop", false)) {
            suffix = "A";
        } else if (Prefs.getInstance().getBoolean("googlePlayStore", false)) {
            suffix = "G";
        }
        return suffix;
    }

    public static LocalDate getLaunchDate() {
        return LocalDate.of(2011, 1, 1);
    }

    /**
     * Checks if a specific task was already done today.
     *
     * @param taskKey the task key
     * @return true, if is task done today
     */
    public static boolean isTaskDoneToday(String taskKey) {
        LocalDateTime today = LocalDateTime.now();
        // Pairs with markTaskDoneToday, which stores the compared value under the same key. A
        // missing entry means the task is not done yet.
        LocalDate lastTaskDate = Prefs.getInstance().getLocalDate(taskKey, null);
        if (lastTaskDate != null && lastTaskDate.equals(LocalDate.from(today))) {
            Log.dm(logTag, "Task \"" + taskKey + "\" already done today.");
            return true;
        }
        return false;
    }

    /**
     * Gets the installed package names.
     *
     * @param context the context
     * @param skipAndroidApps the skip android apps
     * @param skipGoogleApps the skip google apps
     * @return the installed package names filtered for Android and Google
     */
    public static String[] getInstalledPackageNames(Context context, boolean skipAndroidApps, boolean skipGoogleApps) {
        List<String> packageNames = new ArrayList<String>();
        try {
            final PackageManager pm = context.getPackageManager();
            final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : packages) {
                if (skipAndroidApps && packageInfo.packageName.startsWith("com.android")) {
                    continue;
                }
                if (skipGoogleApps && packageInfo.packageName.startsWith("com.google")) {
                    continue;
                }

                packageNames.add(packageInfo.packageName);
            }
        } catch (Exception e) {
            Log.e(logTag, "Retrieving app info failed.", e);
            return new String[] {};
        }

        // Sorted so callers get a stable alphabetical list. An empty array is returned when
        // listing fails.
        String[] packages = packageNames.toArray(new String[] {});
        Arrays.sort(packages);
        return packages;
    }

    /**
     * Gets the app package name.
     *
     * @return package name
     */
    public static String getAppPackageName() {
        // Premium takes precedence over light. Light is further split by the Google Play
        // preference.
        if (MainActivity.premiumActivated) {
            return "de.callavan.lottopremium";
        }
        if (MainActivity.lightActivated) {
            if (Prefs.getInstance().getBoolean("googlePlayStore", false)) {
                return "de.callavan.lotto.fliegtehwiederraus";
            } else {
                return "de.callavan.lotto.noonlinegambling";
            }
        }
        return "de.callavan.lotto";
    }

    /**
     * Gets the edition name.
     *
     * @return the edition name
     */
    public static String getEditionName() {
        Prefs prefs = Prefs.getInstance();
        String edition = "FREE";
        // Checked in this order so "LIGHT" wins over "PREMIUM" when both preferences are set.
        if (prefs.getBoolean("premiumFeaturesActivated", false)) {
            edition = "PREMIUM";
        }
        if (prefs.getBoolean("lightActivated", false)) {
            edition = "LIGHT";
        }

        return edition;
    }

    /**
     * HTML to text. Conversions: "<br><br>" -> "\n", "<br>" -> "", "<b>" -> "".
     *
     * @param html the html
     * @return the string
     */
    public static String htmlToText(String html) {
        // "<br><br>" must be replaced before "<br>". Otherwise each single break would be removed
        // first and the paragraph newline would be lost.
        return html.replaceAll("<br><br>", "\n").replaceAll("<br>", "")
                .replaceAll("<b>", "").replaceAll("</b>", "")
                .replaceAll("<u>", "").replaceAll("</u>", "")
                .replaceAll("&nbsp;", " ");
    }

    public static String nextServerAccessId() {
        Prefs prefs = Prefs.getInstance();
        int count = 1;
        String id = "";
        try {
            count = prefs.getInt("serverAccessCount", 1);
            // Produces ids like "?NOID_1" before an installation id exists. The counter is
            // persisted and incremented on each call, so ids are unique per installation. An empty
            // string is returned if the preferences fail.
            id = "?" + prefs.getString("installationId", "NOID") + "_" + count;
            prefs.putInt("serverAccessCount", count + 1);
        } catch (Exception e) {
            id = "";
        }
        return id;
    }

    public static boolean isHighDensityXxhdpi() {
        return MainActivity.densityFactor > 3.4;
    }

    public static boolean isCetTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone == null) {
            Log.e(logTag, "Retrieving of current TimeZone failed.");
            // Without a default zone, CET is assumed.
            return true;
        }
        // 3600 * 1000 ms is UTC+1. The raw offset excludes daylight saving, so summer time in the
        // same zone still matches. Any other zone with a UTC+1 raw offset also counts as CET.
        boolean isCet = (timeZone.getRawOffset() == 3600 * 1000);
        if (! isCet) {
            Log.i(logTag, "The device is currently in a \"non CET\" TimeZone (" + timeZone.getDisplayName() + ", raw offset = " + timeZone.getRawOffset() + ")");
        }
        return isCet;
    }

    /**
     * Request camera permission.
     *
     * @param activity the activity
     * @return true, if camera permission is already granted
     */
    public static boolean requestCameraPermission(final Activity activity) {
        if (hasCameraPermission(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
        return false;
    }

    /**
     * Log memory usage as info.
     *
     * @param msg the label for the log message
     */
    public static void logMemoryUsage(String msg) {
        if (! AppUtils.isDeveloperMode()) {
            return;
        }

        try {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            String result = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                    memInfo.getTotalPss() / 1024.0,
                    memInfo.getTotalPrivateDirty() / 1024.0,
                    memInfo.getTotalSharedDirty() / 1024.0
                    );
            Log.i(logTag, "*** " + msg + ": " + result);
        } catch (Exception e) {
            Log.e(logTag, "Retrieving memory information failed.", e);
        }
    }

    /**
     * Parse user entered currency in Euro into int. Without decimal separator or with exactly two
     * decimal digits.
     *
     * @param s the string to be parsed
     * @return the currency in Cents or Integer.MIN_VALUE in case of invalid string
     */
    public static int parseCurrencyCents(String s) {
        if (s == null || s.trim().length() == 0) {
            return Integer.MIN_VALUE;
        }
        s = s.trim();
        int cent = 0;
        int mode = 0; // 0 = euro, 1 = cent
        int nachkommastellen = 0;
        for (int i = 0; i < s.length(); i++) {
            int current = s.charAt(i);
            switch (mode) {
            case 0:
                // Both ',' and '.' are accepted as the decimal separator. A second separator is
                // counted as a decimal place and, being no digit, makes the input invalid.
                if ((char)current == ',' || (char)current == '.') {
                    mode = 1;
                    continue;
                }
                if (! Character.isDigit((char) current)) {
                    return Integer.MIN_VALUE;
                }
                cent *= 10;
                cent += (current - '0');
                break;
            case 1:
                // The digits after the separator are appended to the same accumulator. This is why
                // exactly two of them yield cents directly: "3.07" gives 307.
                nachkommastellen++;
                if (nachkommastellen > 2) {
                    return Integer.MIN_VALUE;
                }
                if (! Character.isDigit((char) current)) {
                    return Integer.MIN_VALUE;
                }
                cent *= 10;
                cent += (current - '0');

            }
        }
        // Input without decimals counts as whole euros, so "12" and "12," both return 1200. With
        // decimals, exactly two digits are required: "12,50" returns 1250 and "12,5" returns
        // Integer.MIN_VALUE.
        if (nachkommastellen == 0) {
            for (int i = 0; i < 2; i++) {
                cent *= 10;
            }
            return cent;
        }
        if (nachkommastellen != 2) {
            return Integer.MIN_VALUE;
        }
        return cent;
    }

    public static void initLibraries(Context context) {
        // The application context is stored in the singletons so they don't keep an Activity
        // alive. Each step runs only if not yet initialized, so repeated calls are harmless.
        Context applicationContext = context.getApplicationContext();
        if (Prefs.getInstance() == null) {
            // Initialize preferences
            Prefs.setInstance(new Prefs(applicationContext, "prefs"));
        }

        if (! Log.isAppPrivateDirSet()) {
            Log.setAppPrivateDir(applicationContext);
        }

        TextResolver texts = TextResolver.getInstance();
        if (! texts.hasAdapter()) {
            texts.setAdapter(new ResourceStringProvider(applicationContext));
        }
    }

    public static String getFileNameTimestamp() {
        // Twelve digits, two per field from year to second. Names sort chronologically as strings
        // within one century.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        return formatter.format(new Date());
    }

    /**
     * Format Drawing date plus time. Examples (german):
     * <li>"Heute, 20:00"</li>
     * <li>"Gestern, 14:00"</li>
     * <li>"13.08, 18:00"</li>
     * Format language dependent.
     *
     * @param c the c
     * @param dateRelative if "Heute" or "Gestern" tags should be used
     * @return the formatted date / time string
     */
    public static String formatDateTime(Calendar c, boolean dateRelative) {
        StringBuilder dateTime = new StringBuilder(formatDayLabel(c, dateRelative));

        dateTime.append(", ");

        DateFormat timeDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        dateTime.append(timeDateFormat.format(c.getTime()));

        return dateTime.toString();
    }

    /**
     * Format day only. Examples (german):
     * <li>"Heute"</li>
     * <li>"Gestern"</li>
     * <li>"13.08"</li>
     * Format language dependent.
     *
     * @param c the c
     * @param dateRelative the date relative
     * @return the string
     */
    public static String formatDayLabel(Calendar c, boolean dateRelative) {
        if (c == null) {
            return "";
        }
        Calendar now = new GregorianCalendar();
        // Relative labels are only considered when both dates fall in the same calendar year.
        // Everything else uses the locale's short date format.
        if (dateRelative && now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
            int nowOfYear = now.get(Calendar.DAY_OF_YEAR);
            if (dayOfYear == nowOfYear) {
                return todayLabel;
            } else if (dayOfYear == nowOfYear - 1) {
                return yesterdayLabel;
            }
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());
    }

    /**
     * Format float value as string using "," as decimal separator.
     * Decimal digits are only printed, if necessary.
     * Examples: 1,75  0,35  123  2,1
     *
     * @param fValue the value
     * @return the string
     */
    public static String formatDecimalComma(float fValue) {
        String s = "";
        int euro = (int) fValue;
        // Truncates to whole cents, and the next check rounds up when the dropped fraction exceeds
        // half a cent. For 2.1f, (2.1f - 2) * 100 is about 9.99999, so cent is 9 and is bumped to
        // 10, which prints "2,1".
        int cent = (int) ((fValue - euro) * 100);
        if ((fValue - euro) * 100 - cent > 0.5) {
            cent++;
        }
        s += euro;
        if (cent == 0) {
            return s;
        }
        // Rounding up can carry into the next euro. For 1.996, cent goes from 99 to 100 and the
        // result is "2", not "1,100".
        if (cent == 100) {
            return Integer.toString(euro + 1);
        }
        s += ",";
        if (cent < 10) {
            s += "0" + cent;
        } else if (cent % 10 == 0) {
            s += (cent / 10);
        } else {
            s += cent;
        }


        return s;
    }

    public static boolean requestStoragePermission(final Activity activity) {
        if (hasStoragePermission(activity)) {
            return true;
        }
        // The explanation dialog is shown first. The system permission request is issued only when
        // the user presses OK, with request code 1; the camera uses code 2. A false return means
        // the outcome arrives asynchronously in the activity's permission result callback.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(Texts.getStyledText(R.string.android_misc_permission_info));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, Texts.getText(R.string.misc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        });
        // Touching outside does not dismiss the dialog, so the request is only bypassed by the
        // back button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return false;
    }

    public static String formatDateRelative(LocalDateTime t, boolean dateRelative) {
        return formatDateWithWeekday(t, dateRelative, false);
    }

    /**
     * Show alert dialog with text size appropriate for Android version.
     *
     * @param context the context
     * @param messageId the message string id
     */
    public static void showAlertRes(Context context, int messageId) {
        showAlert(context, context.getString(messageId), true);
    }

    /**
     * Format date "relative" (if applicable "Heute", "Gestern", ...).
     * Optionally prepend day name.
     *
     * @param time        App specific time.
     * @param dateRelative Build relative date names like "Heute, 00:13"
     * @param withDayName        Prepend name of the day ("Mo 01.08.15")
     * @return Formatted string
     */
    public static String formatDateWithWeekday(LocalDateTime time, boolean dateRelative, boolean withDayName) {
        String dateString;
        if (dateRelative) {
            int distance = (int) org.threeten.bp.temporal.ChronoUnit.DAYS.between(
                        ZoneTimeUtil.toDeviceZone(LocalDateTime.now()).toLocalDate(),
                        time.toLocalDate()
                    );
            String time2 = " " + org.threeten.bp.format.DateTimeFormatter.ofLocalizedTime(org.threeten.bp.format.FormatStyle.SHORT).format(time);
            // Only a distance of -1, 0 or 1 gets a relative label plus the short time. Any other
            // distance falls through to the absolute date, with an optional day name.
            if (distance == -1) {
                return Texts.getText(R.string.misc_yesterday) + time2;
            } else if (distance == 0) {
                return Texts.getText(R.string.misc_today) + time2;
            } else if (distance == 1) {
                return Texts.getText(R.string.misc_tomorrow) + time2;
            }
        }
        if (withDayName) {
            dateString = Lottery2.getShortDayName(time.getDayOfWeek()) + " ";
        } else {
            dateString = "";
        }
        dateString += org.threeten.bp.format.DateTimeFormatter.ofLocalizedDateTime(org.threeten.bp.format.FormatStyle.SHORT).format(time);
        return dateString;
    }

    /**
     * Show alert dialog with text size appropriate for Android version.
     *
     * @param context the context
     * @param titleId the title id
     * @param messageId the message id
     */
    public static void showAlertRes(Context context, int titleId, int messageId) {
        showAlertDialog(context, context.getString(titleId), context.getString(messageId), true);
    }

    /**
     * Format time duration.
     *
     * @param diffSec duration in seconds
     * @return readable duration in seconds, minutes or hours
     */
    public static String formatDuration(long diffSec) {
        if (diffSec < 60) {
            return Texts.formatText(R.string.android_misc_duration_seconds, diffSec);
        } else if (diffSec < 3600) {
            // The cast binds to diffSec before the division, so min is whole minutes and the
            // remainder is seconds. For 125, that gives 2 minutes and 5 seconds.
            int min = (int)diffSec / 60;
            return Texts.formatText(R.string.android_misc_duration_minutes, min, diffSec - 60 * min);
        } else  {
            int hours = (int) diffSec / 3600;
            // For 3725 seconds, hours is 1 and min is (3725 - 3600) / 60 = 2. Leftover seconds are
            // not shown once the duration reaches an hour.
            int min = (int) (diffSec - hours * 3600) / 60;
            return Texts.formatText(R.string.android_misc_duration_hours, hours, min);
        }
    }

    /**
     * Hide soft keyboard.
     *
     * @param context the context
     * @param editText the edit text which is unfocused
     */
    public static void hideSoftKeyboard(Context context, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(logTag, "hideSoftKeyboard() failed.", e);
        }
    }

    /**
     * Format local date.
     * Note: threetenbp has own localized SHORT formatting.
     *
     * @param localDate the date in default local time zone
     * @return formatted date, e.g. "12.08.15" or "8/12/15"
     */
    public static String formatLocalDate(LocalDate localDate) {
        return org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(org.threeten.bp.format.FormatStyle.SHORT).format(localDate);
    }

    /**
     * Replace HTML entities in String and return the result with formatted text content.
     * Trim empty lines at the end (may occur with newline in string resource XML).
     *
     * @param str the HTML string
     * @return formatted text content without HTML entities
     */
    public static CharSequence htmlToCharSequence(String str) {
        return trimTrailingNewlines(Html.fromHtml(str));
    }

    /**
     * Format currency value in Euro Cents into currency string.
     * The amount has to be formatted into a Euro currency string
     * with respect to the current device's locale – e.g.
     *  en (English): "€1.00"
     *  fr (français à Paris): "1,00 €"
     *  ar (العربية on Apple): "١٫٠٠ ؜€؜"
     *  ar (العربية on Google): "١٫٠٠€"
     *
     * @param cents the value in euro cents
     * @return formatted euro currency string
     */
    public static String formatEuroCents(long cents) {
        return AppUtils.formatCurrencyCents(cents, "EUR");
    }

    /**
     * Format currency value in hundredths of currency units into currency string in specified currency.
     * The amount can be formatted into an own currency string
     * with respect to the current device's locale – e.g.
     *  en (English): "$1.00"
     *  fr (français à Paris): "1,00 US$" ({@link Currency#getSymbol()})
     *  ar (العربية on Apple): "١٫٠٠ ؜$؜"
     *
     * @param units the value in hundredths of currency units
     * @return formatted currency string e.g. "$12,00" or "12,00 US$"
     */
    public static String formatCurrencyCents(long units, String currencyIsoCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            format.setCurrency(Currency.getInstance(currencyIsoCode));
        }
        catch (IllegalArgumentException e) {
            Log.e(logTag, "Calling Currency.getInstance(" + currencyIsoCode + ") failed.", e);
            // continue processing, may return invalid string
        }
        // Units are hundredths, so 1250 is formatted as 12.50. If the ISO code is unknown, the
        // locale's default currency stays in effect.
        return format.format(units / 100.0);
    }

    /**
     * Checks for storage permission.
     *
     * @param activity the activity
     * @return true, if successful
     */
    public static boolean hasStoragePermission(Activity activity) {
        return androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static float parseDecimalFloat(String s, int nachkommastellenMax) {
        if (s == null || s.trim().length() == 0) {
            return -1;
        }
        s = s.trim();
        float wert = 0;
        int mode = 0; // 0 = vorkommastellen, 1 = nachkommastellen
        int nachkommastellen = 0;
        float faktor = 0.1f;
        for (int i = 0; i < s.length(); i++) {
            int current = s.charAt(i);
            switch (mode) {
            case 0:
                if ((char)current == ',' || (char)current == '.') {
                    mode = 1;
                    continue;
                }
                if (! Character.isDigit((char) current)) {
                    return -1;
                }
                wert *= 10;
                wert += (current - '0');
                break;
            case 1:
                nachkommastellen++;
                if (nachkommastellen > nachkommastellenMax) {
                    return -1;
                }
                if (! Character.isDigit((char) current)) {
                    return -1;
                }
                // Each decimal digit is weighted one power of ten lower than the one before.
                // "2,75" gives 2 + 0.7 + 0.05 = 2.75, up to float precision. The value -1 marks
                // null, empty, non-digit or too many decimals, so the method is not usable for
                // negative input.
                wert += (faktor * (current - '0'));
                faktor /= 10;

            }
        }
 
        return wert;
    }

    public static void showAlert(Context context, String message) {
        showAlert(context, message, true);
    }

    public static void showAlert(Context context, String title, String message) {
        showAlertDialog(context, title, message, true);
    }

    /**
     * Show alert dialog with text size appropriate for Android version.
     *
     * @param context the context
     * @param message the message
     */
    public static void showAlert(Context context, final String message, boolean defaultTextSize) {
        showAlertDialog(context, null, message, defaultTextSize);
    }

    /**
     * Show alert dialog with text size appropriate for Android version.
     *
     * @param context the context
     * @param title the alert title (null = no title)
     * @param message the message
     */
    public static void showAlertDialog(Context context, String title, final String message, boolean defaultTextSize) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.android_misc_helper_ok_alert_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
        if (defaultTextSize) {
            // The message TextView can only be looked up after show(), so the size must be set
            // afterwards. A missing view is caught and logged inside setAlertTextSize.
            setAlertTextSize(alertDialog);
        }
    }

    public static void setAlertTextSize(AlertDialog alertDialog) {
        try {
            TextView messageTextView = alertDialog.findViewById(android.R.id.message);
            messageTextView.setTextSize(16);
        } catch (Exception e) {
            Log.e(logTag, "Setting text size in AlertDialog failed.", e);
        }
    }

    public static int getTicketNameColor(int colorIndex) {
        // Indices 0 to 3 are grey, red, yellow and green, as loaded by loadTicketColors. Larger
        // indices fall back to grey. initResources must have run first, or the array is still
        // null.
        if (colorIndex >= ticketNameColors.length) {
            Log.e(logTag, "Invalid ticketName color index " + colorIndex + ". Index 0 used instead.");
            colorIndex = 0;
        }
        return ticketNameColors[colorIndex];
    }

    /**
     * Show Toast message.
     *
     * @param fragment the fragment
     * @param message the message
     * @param length the length (android.widget.Toast.LENGTH_LONG, android.widget.Toast.LENGTH_SHORT)
     */
    public static void showFragmentToast(Fragment fragment, CharSequence message, int length) {
        showToast(fragment.getActivity(), message, length);
    }

    /**
     * Show Toast message.
     *
     * @param fragment the fragment
     * @param messageId the message id from string resources
     * @param length the length (android.widget.Toast.LENGTH_LONG, android.widget.Toast.LENGTH_SHORT)
     */
    public static void showFragmentToastRes(Fragment fragment, int messageId, int length) {
        showToastResIcon(fragment.getActivity(), messageId, length);
    }

    /**
     * Show Toast message.
     *
     * @param context the context
     * @param messageId the message id from string resources
     * @param length the length (android.widget.Toast.LENGTH_LONG, android.widget.Toast.LENGTH_SHORT)
     */
    public static void showToastResIcon(Context context, int messageId, int length) {
        showToast(context, Texts.getText(messageId), length);
    }

    /**
     * Show Toast message.
     *
     * @param context the context
     * @param message the message
     * @param length the length (android.widget.Toast.LENGTH_LONG, android.widget.Toast.LENGTH_SHORT)
     */
    public static void showToast(Context context, CharSequence message, int length) {
        Toast toast = Toast.makeText(context, message, length);
        // The background and centred gravity replace the platform's default toast look and
        // position.
        // Text toasts have no view from Android 11 on (apps targeting API 30+).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            toast.getView().setBackgroundResource(R.drawable.toast_frame);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Formats the time remaining until the drawing in day(s), hour(s) or minute(s).
     *
     * @return the formatted remaining time or null, if the remaining time is negative or zero
     */
    public static String formatRemainingTime(Duration remaining, LocalDateTime drawingTime) {
        // Returns null as soon as either of these conditions holds, before any remaining-time unit
        // is chosen.
        if (remaining.isNegative() || remaining.isZero()) {
            return null;
        }
        if (remaining.toDays() > 0) {
            // more than one day remaining
            LocalDate drawingDate = LocalDate.from(ZoneTimeUtil.toDeviceZone(drawingTime));
            LocalDate today = LocalDate.from(LocalDateTime.now());
            long daysBetween = org.threeten.bp.temporal.ChronoUnit.DAYS.between(today, drawingDate);
            // Days are counted between calendar dates, not elapsed hours. A result of 0 or 1 is
            // still shown as the singular "1 day".
            if (daysBetween > 1) {
                return daysBetween + " " + Texts.getText(R.string.misc_days_short);
            } else  {
                return 1 + " " + Texts.getText(R.string.misc_day_short);
            }
        } else if (remaining.toHours() > 1) {
            // Less than one day, but more than one hour remaining
            return remaining.toHours() + " " + Texts.getText(R.string.misc_hours_short);
        } else if (remaining.toHours() == 1) {
            // Exactly one hour remaining
            return 1 + " " + Texts.getText(R.string.misc_hour_short);
        } else if (remaining.toMinutes() > 1) {
            // Less than one hour, but more than one minute remaining
            return remaining.toMinutes() + " " + Texts.getText(R.string.misc_minutes_short);
        } else {
            // Anything under two minutes, including partial minutes, is shown as "1 minute".
            return 1 + " " + Texts.getText(R.string.misc_minute_short);
        }
    }

    /**
     * Format weekdays for ticket name.
     *
     * @param weekdays the weekdays of a ticket
     * @return e.g. "Di, Mi"
     */
    public static String formatWeekdays(Set<DayOfWeek> weekdays) {
        if (weekdays.size() == 0) {
            return "";
        } else if (weekdays.size() == 1) {
            return Lottery2.getDayName(weekdays.iterator().next());
        }
        // The TreeSet puts the days in their natural order, whatever the order of the given set. A
        // single day uses the full name, several days use short names.
        List<DayOfWeek> dayList = new ArrayList<DayOfWeek>(new TreeSet<DayOfWeek>(weekdays));
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (DayOfWeek wday : dayList) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            sb.append(Lottery2.getShortDayName(wday));
        }
        return sb.toString();
    }

    /**
     * Mark task done today.
     *
     * @param taskKey the task key
     */
    public static void markTaskDoneToday(String taskKey) {
        Prefs.getInstance().putLocalDate(taskKey, LocalDate.from(LocalDateTime.now()));
    }

    /**
     * Return currency of channel and ticket type. Examples are EUR for all European lotteries and USD for
     * all US-American lotteries.
     *
     * @return the ISO 4217 currency code, e.g. "EUR" or "USD"
     */
    public static String getPriceCurrencyCode(Ticket ticket) {
        return LottoProvider.createLottoProviderClassFromName(ticket.getProvider()).getPriceCurrencyIsoCode(ticket.getLottery());
    }

    /**
     * Show notification of an error (developer mode only).
     *
     * @param message error message
     * @param throwable possible thrown exception (may be null)
     */
    public static void sendErrorNotification(String message, Throwable throwable) {
        if (! isDeveloperMode()) {
            return;
        }
        // Silently skipped before an application context is available, and every failure is
        // swallowed so reporting an error never raises another.
        if (BaseActivity2.appContext == null) {
            return;
        }
        try {
            JSONObject notification = new JSONObject();
            notification.put("notificationTitle", "BISR Error");
            notification.put("notificationSelectedTab", "Ziehungen");
            notification.put("notificationText", message);
            String bigText = message;
            if (throwable != null) {
                bigText += (" " + throwable.getClass().getSimpleName());
                if (throwable.getMessage() != null) {
                    bigText += (": " + throwable.getMessage());
                }
            }
            notification.put("notificationBigText", bigText);
            notification.put("notificationPriority", true);
            notification.put("notificationSoundNew", "FORCE_SOUND");
            notification.put("notificationChannel", "6_lotto_misc");
            new NotificationHelper().showNotification(notification, BaseActivity2.appContext);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Converts a value in dp into pixels using the display density.
     *
     * @return the value in pixels
     */
    public static int dpToPx(Context context, int dp) {
        // densityDpi / 160 gives the scale factor: at 480 dpi, 10 dp becomes 30 px. The result is
        // truncated, not rounded.
        float logicalDensity = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int)(dp * logicalDensity);
    }

    public static boolean isAlwaysTrue() {
        return true;
    }

    public static String getDensityName(float density) {
        // Bucket boundaries lie between the nominal densities (0.75, 1, 1.5, 2, 3, 4), so each
        // value maps to the nearest bucket.
        if (density <= 0.75) {
            return "LDPI";
        } else if (density <= 1.3) {
            return "MDPI";
        } else if (density <= 1.75) {
            return "HDPI";
        } else if (density <= 2.25) {
            return "XHDPI";
        } else if (density <= 3.25) {
            return "Full HD";
        } else {
            return "1440x2560";
        }
    }

    /**
     * Describe Throwable simple and without stack trace with only class name and message.
     *
     * @param t the Throwable
     * @return string like "RuntimeException: An error occured"
     */
    public static String describeThrowable(Throwable t) {
        // Uses the fully qualified class name. A null message leaves an empty text after the
        // colon.
        return t.getClass().getName() + ": " + (t.getMessage() == null ? "" : t.getMessage());
    }

    public static boolean hasCameraPermission(Activity activity) {
        return androidx.core.content.ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static CharSequence trimTrailingNewlines(CharSequence text) {
        // Strips every trailing '\n', not just one.
        while (text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void addClearButton(Context context, final EditText text) {
        final Drawable icon = context.getResources().getDrawable(R.drawable.text_delete);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        text.setCompoundDrawables(null, null, icon, null);

        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable. Once it has been
                // removed, touches are no longer treated as clear requests.
                if (text.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Clearing happens on finger lift only. Down and move events are ignored, so a
                // single tap clears once.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A touch is a clear request when it lands in the icon-wide strip left of the
                // right padding.
                if (icon != null && event.getX() > text.getWidth() - text.getPaddingRight() - icon.getIntrinsicWidth()) {
                    text.setText("");
                }
                // Always false, so the EditText still handles the touch itself, for focus and
                // cursor placement, even when the text was cleared.
                return false;
            }
        });
    }

    /**
     * Determine index of ViewGroup child with given id.
     *
     * @param parent the parent ViewGroup
     * @param id find the child with given id
     * @return the index or -1 if no child with given id
     */
    public static int indexOfChildWithId(ViewGroup parent, int id) {
        // Only direct children are searched, and the first match wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Access Configuration.fontScale.
     *
     * @param context the context
     * @return the font scale (e.g. 1.0 for standard and 1.3 for "large text")
     */
    public static float getFontScale(Context context) {
        try {
            float fontScale = context.getResources().getConfiguration().fontScale;
            // Logged once per process, since this is called often.
            if (! largeTextLogged && fontScale > 1) {
                Log.i(logTag, "Device has \"LargeText\" activated. Scale = " + fontScale);
                largeTextLogged = true;
            }
            return fontScale;
        } catch (Exception e) {
            Log.e(logTag, "isLargeText detection failed.", e);
        }
        return -1;
    }

}
