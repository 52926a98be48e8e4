/*
 * Gathers diagnostics into one HTML-formatted text (app and device info, the log files, a sorted
 * preferences dump and stored promo entries) and delivers it by an e-mail intent, an asynchronous
 * upload or a blocking upload. Only the asynchronous path uses this object as its ResultCallback:
 * uploadLogsTo stores the activity first, and onSuccess and onFailure show their toast or dialog
 * on it. The e-mail body leaves out the preferences and promo entries, and the blocking upload
 * includes them only for a full report.
 */
package de.callavan.lotto.util;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.settings.AppSettings;
import app.lottery.provider.PromoActionStore;
import app.db.tables.PromoAction;

import de.callavan.lotto.gui.ErrorDialog;
import de.callavan.lotto.gui.FileUploadTask;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.gui.ResultCallback;
import de.callavan.lotto.provider.LottoProvider;

import java.util.Calendar;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Creates an HTML report with app info and all log files and sends or uploads it.
 * Uses FileUploadTask.
 *
 */
@SuppressLint("DefaultLocale")
public class LogReporter implements ResultCallback {
    private static final String logTag = AppUtils.getClassTag(LogReporter.class);

    /**
     * Target of the upload callbacks; it is set only by uploadLogsTo and read only by onSuccess
     * and onFailure.
     */
    private Activity activity;

    public static String buildPrefsDump() {
        StringBuilder prefsText = new StringBuilder();
        prefsText.append("<p>\n");

        // store prefs in sorted map
        SortedSet<String> prefKeys = new TreeSet<String>();
        Map<String, ?> allPrefs = Prefs.getInstance().getAll();
        // A TreeSet keeps the keys in alphabetical order, so the dump has the same layout on every
        // report.
        prefKeys.addAll(allPrefs.keySet());
        // Long values above this instant are taken to be timestamps and get a DayCalendar
        // rendering appended; smaller longs, such as counters, print as plain numbers.
        long minDateValue = new DayCalendar(1980, 0, 1).getTimeInMillis();

        // iterate over map and append values
        for (String key : prefKeys) {
            prefsText.append("<br><b>").append(key).append("</b> = ");
            Object value = allPrefs.get(key);
            if (value == null) {
                prefsText.append("null").append('\n');
            } else {
                prefsText.append(value.toString());
                // try to decode dates
                if ((value instanceof Long)  &&   ((Long) value > minDateValue)) {
                    long l = (Long) value;
                    // Long.MAX_VALUE passes the date test, but it is labeled instead of being
                    // turned into a far-future date.
                    if (l == Long.MAX_VALUE) {
                        prefsText.append(" (MAX_VALUE)");
                    } else {
                        DayCalendar dateValue = new DayCalendar(l);
                        prefsText.append(" (").append(dateValue).append(')');
                    }
                }
                prefsText.append('\n');
            }
        }
        return prefsText.toString();
    }

    /**
     * Uploads log to the upload path given in the AppSettings.
     */
    public void uploadLogs(final Activity currentActivity) throws Exception {
        uploadLogsTo(currentActivity, "log_");
    }

    /**
     * Sends app info and log files by e-mail.
     */
    public void emailLogs(final Activity callerActivity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The recipient depends on the static premium flag of MainActivity. The body holds
            // only app info and log files, and Html.fromHtml turns it from HTML into styled text.
            if (MainActivity.premiumActivated)
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback_premium@app.example"});
            else
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Log-File von Lotto - Bin ich schon reich");
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildAppInfo(callerActivity) + Log.logFilesToString()));
            intent.setType("message/rfc822");
            // startActivity throws when no app handles ACTION_SEND; the catch below turns this,
            // and any other failure, into a log entry and an ErrorDialog.
            callerActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(logTag, "Sending log files failed.", e);
            new ErrorDialog(callerActivity, false, "Sending log files failed. " + AppUtils.describeThrowable(e),
                   R.string.info_dialog_send_log_failed).show();
        }
    }

    public void uploadLogsTo(final Activity currentActivity, String namePrefix) throws Exception {
        // This must be set before the task starts, because onSuccess and onFailure show their
        // messages on this activity.
        activity = currentActivity;
        StringBuilder contentBuf = new StringBuilder(buildAppInfo(currentActivity));
        contentBuf.append(Log.logFilesToString());
        contentBuf.append(buildPrefsDump());
        contentBuf.append(buildTicketsInfo(currentActivity));

        // execute asynchron
        FileUploadTask uploader = new FileUploadTask(currentActivity,
                "Uploading log file", AppSettings.getUploadPath(),
                namePrefix + Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + "_" + Build.MODEL, "html", this);
        // The report travels as bytes in the platform default charset, and the upload result comes
        // back through this object's callbacks.
        uploader.execute(contentBuf.toString().getBytes());
    }

    /**
     * Blocking variant without callbacks or dialogs: it runs on the calling thread, with 20 s to
     * connect and 60 s to read, and passes any upload exception to the caller. Without fullReport,
     * only the app info and the log files are sent.
     */
    public void uploadLogsToServer(Context context, boolean fullReport) throws Exception {
        StringBuilder logText = new StringBuilder(buildAppInfo(context));
        logText.append(Log.logFilesToString());
        if (fullReport) {
            logText.append(buildPrefsDump());
            logText.append(buildTicketsInfo(context));
        }
        // execute synchron
        FileUploader uploader = new FileUploader();
        uploader.setConnectTimeoutSeconds(20);
        uploader.setReadTimeoutSeconds(60);
        uploader.upload(AppSettings.getUploadPath(), logText.toString().getBytes(),
                "log_" + Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + "_" + Build.MODEL, "html");
    }

    public static String buildAppInfo(Context context) {
        StringBuilder appInfo = new StringBuilder();
        // Everything sits in one try block, so an exception part-way through returns the lines
        // gathered so far, without the closing paragraph tag, instead of failing the whole report.
        try {

            // Basic app info
            Prefs prefs = Prefs.getInstance();
            // Premium wins over light, and free is the fallback when neither flag is set.
            if (prefs.getBoolean("premiumFeaturesActivated", false)) {
                appInfo.append("<br>App type = Lotto PREMIUM").append('\n');
            } else if (prefs.getBoolean("lightActivated", false)) {
                appInfo.append("<br>App type = Lotto LIGHT").append('\n');
            } else {
                appInfo.append("<br>App type = Lotto FREE").append('\n');
            }
            appInfo.append("<br>App version = ").append(AppUtils.getVersionName(context)).append('\n');
            appInfo.append("<br>Android version = ").append(Build.VERSION.RELEASE).append('\n');
            appInfo.append("<br>Manufacturer = ").append(Build.MANUFACTURER).append('\n');
            appInfo.append("<br>Model = ").append(Build.MODEL).append('\n');
            appInfo.append("<br>Installed on external storage = ").append(AppUtils.isInstalledOnExternalStorage(context)).append('\n');
            appInfo.append("<br>ID = ").append(prefs.getString("installationId", "")).append('\n');

            // Screen size
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // DisplayMetrics.density is a scale relative to the 160 dpi baseline, so a density of
            // 2.0 prints as 320.0 dpi.
            appInfo.append("<br>Density = ").append(dm.density * 160.0).append(" dpi").append('\n');
            appInfo.append("<br>Resolution = ").append(dm.widthPixels).append(" x ").append(dm.heightPixels).append('\n');

            appInfo.append("<br>Provider = ").append(LottoProvider.getCurrentLottoProvider().getProviderName()).append('\n');
            appInfo.append("<br>Alarm activated = ").append(prefs.getBoolean("alarmActivated", false)).append('\n');
            appInfo.append("<br>WinAlarm activated = ").append(prefs.getBoolean("gewinnAlarmActivated", false)).append('\n');
            appInfo.append("<br>TicketExpiredAlarm activated = ").append(prefs.getBoolean("scheinExpiredAlarmActivated", false)).append('\n');
            appInfo.append("<br>").append(buildAlarmInfo()).append('\n');
            appInfo.append("<br>SNTP-Time (CET) = ");
            NetworkTime networkTime = NetworkTime.getInstance();
            if (networkTime.isSynced()) {
                appInfo.append(AppUtils.formatDateRelative(networkTime.getNow(), false));
            } else {
                appInfo.append("not avail.");
            }
            appInfo.append('\n');

            // time of daily server check
            long timeDelta = prefs.getLong("dailyTasksDelay", 0L);
            // The stored delay is an offset in milliseconds after local midnight; 30600000, for
            // example, adds 8.5 hours and prints as 08:30.
            if (timeDelta > 0) {
                DayCalendar baseDate = new DayCalendar();
                baseDate.clearTime();
                DayCalendar calcDate = new DayCalendar(baseDate.getTimeInMillis() + timeDelta);
                // String.format uses the default locale, which the class-level DefaultLocale
                // suppression accepts.
                String time = String.format("%02d:%02d", calcDate.get(Calendar.HOUR_OF_DAY), calcDate.get(Calendar.MINUTE));
                appInfo.append("<br>Daily server check = ").append(time).append('\n');
            }

            // time of LAST daily server check
            long dailyTasksLastCheck = prefs.getLong("dailyTasksLastCheck", 0);
            if (dailyTasksLastCheck > 0) {
                appInfo.append("<br>Last server check = ").append(new DayCalendar(dailyTasksLastCheck)).append('\n');
            }

            // last build/compile time
            appInfo.append("<br>Build = ").append(AppSettings.getBuildDateString()).append('\n');

            // GCM ID
            appInfo.append("<br>GCM ID = ").append(prefs.getString("gcmRegistrationId", "")).append('\n');

            appInfo.append("<p>\n");
        } catch (Exception e) {
            Log.e(logTag, "createAdditionalInfo() failed.", e);
        }
        return appInfo.toString();
    }

    /**
     * Lists all entries loaded by the PromoActionStore.
     * @return text describing the entries, or empty string if none exists
     */
    public static String buildTicketsInfo(Context context) {
        PromoActionStore bs = new PromoActionStore();
        PromoAction[] bls = bs.loadPromoActions(context, -1);
        // With no entries the result is empty, so no extra paragraph break is added to the report.
        if (bls.length == 0) return "";

        StringBuilder sb = new StringBuilder("<p>\n");
        for (PromoAction bl : bls) {
            sb.append("<br>").append(bl);
        }
        return sb.toString();
    }

    private static String buildAlarmInfo() {
        long timeForAlarm = Prefs.getInstance().getLong("alarmHeartbeat", 0, true);
        if (timeForAlarm > 0) {
            // Integer division truncates, so an alarm 150000 ms ago is reported as 2 minutes.
            long minutesAgo = (System.currentTimeMillis() - timeForAlarm) / 60000;
            return "Last alarm " + minutesAgo + " minute(s) ago.";
        } else {
            return "No alarm recorded.";
        }
    }

    // callback methods (if upload by log reporter was called)

    @Override
    public void onSuccess() {
        // Both callbacks show their message on the activity stored by uploadLogsTo.
        Toast.makeText(activity, "Uploading log file succeeded!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Exception e) {
        new ErrorDialog(activity, false, "Sending log files failed.\n" + AppUtils.describeThrowable(e),
                R.string.info_dialog_send_log_failed).show();
    }
}
