/*
 * Shared steps for server tasks that bring in lottery drawings. They find the lottery named in the
 * task JSON, prepare text resolution, check stored tickets against a drawing, broadcast data
 * changes and build win notifications, with a popup for big wins. Subclasses call
 * ensureTextResolver before anything that formats text, then findTaskLottery, and stop when it
 * returns null. Notification settings are put into the JSON object returned by getTaskJson, which
 * is then passed to NotificationHelper.
 */
package de.callavan.lotto.servertasks;

import de.callavan.lotto.R;

import android.content.Context;
import android.content.Intent;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Texts;
import app.lottery.filter.TextResolver;
import app.lottery.filter.TicketResults;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.db.tables.DrawDatabase;
import app.lottery.core.gcm.ServerMessenger;

import de.callavan.lotto.gui.NotificationSoundsActivity;
import de.callavan.lotto.gui.ResourceStringProvider;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NotificationHelper;
import de.callavan.lotto.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDrawingTask extends ServerTask {

    private static final String TAG = AppUtils.getClassTag(AbstractDrawingTask.class);

    /**
     * @param taskJson JSON object configuring this task.
     * @param context Context used by this task.
     */
    protected AbstractDrawingTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }

    /**
     * Reloads tickets from the drawing database before summarizing, so the summary reflects the
     * tickets stored now. This method only logs the case without tips; callers must stop
     * themselves when hasTips is false.
     */
    protected TicketResults.Summary checkParticipation(Drawing drawing) {
        // Compare new drawing with number from tips
        Lotteries.getInstance().refreshTickets(new DrawDatabase(getContext()));
        TicketResults.Summary summary = TicketResults.summarize(drawing);
        if (!summary.hasTips) {
            Log.dm(TAG, "No " + drawing.getLottery().getCode() +
                    " ticket with participation in " + drawing.getDate() + ". Therefore no notification!");
        }
        return summary;
    }

    /**
     * Installs the resource-backed text adapter, once per process. It
     * must run before any Texts.formatText call.
     */
    protected void ensureTextResolver() {
        // Make sure texts can be resolved from the app resources
        TextResolver resolver = TextResolver.getInstance();
        if (!resolver.hasAdapter()) {
            resolver.setAdapter(new ResourceStringProvider(getContext()));
        }
    }

    protected Lottery2 findTaskLottery() throws Exception {
        // optString yields an empty string when the key is absent, so a missing name and an empty
        // name both end in the exception below. Only a failed lookup becomes a null return, which
        // callers treat as a reason to skip the task.
        String internalName = getTaskJson().optString("updDrawingLotteryInternalName");
        if (internalName.isEmpty()) {
            throw new Exception("Value for JSON key \"updDrawingLotteryInternalName\" missing.");
        }
        try {
            return Lotteries.getInstance().getLotteryByInternalName(internalName);
        } catch (Exception ex) {
            Log.i(TAG, "Lottery " + internalName + " not registered. Task not executed.");
            return null;
        }
    }

    /**
     * Broadcasts that drawing data changed. A failure is logged and
     * never propagates, so a stored drawing is not undone by it.
     */
    protected void broadcastDrawingsChanged() {
        // Potentially notify activities about new data
        try {
            Intent in = new Intent();
            in.setAction("de.callavan.lotto.UpdateZiehungActivity");
            getContext().sendBroadcast(in);
        } catch (Exception ex) {
            Log.e(TAG, "Sending Broadcast msg (to be received from DrawingsFragment) failed.", ex);
        }
    }

    protected void sendWinNotification(Drawing drawing, long prizeTotal) throws JSONException {
        // The formatted total feeds both the notification text and, for big wins, the popup title.
        String sWinAmount = AppUtils.formatCurrencyCents(prizeTotal, drawing.getLottery().getCurrencyCode());
        String drawingDay = drawing.describeDate(true, false);
        // A description starting with a digit is treated as a calendar date and gets the date
        // wording; any other description gets the yesterday/today wording. describeDate must
        // return a non-empty string here, because charAt(0) is read unconditionally.
        boolean dateIsProbablyTime = Character.isDigit(drawingDay.charAt(0));
        String text = Texts.formatText(dateIsProbablyTime ?
                        R.string.notification_content_text_quotes_date :
                        R.string.notification_content_text_quotes_yesterday_today,
                drawingDay, sWinAmount);

        JSONObject notification = getTaskJson();
        notification.put("notificationText", text);
        notification.put("notificationColoredIcon", true);
        notification.put("notificationSelectedTab", "Gewinne");

        Prefs prefs = Prefs.getInstance();
        // The comparison is strict: a total of 500_000 takes the small-win sound and channel,
        // while 500_001 takes the big-win ones plus the user's priority setting. The same test
        // gates the popup below, so the two always agree.
        if (prizeTotal > 500_000) {
            notification.put("notificationSoundNew", NotificationSoundsActivity.getSoundUriOrDefault("soundBigWin"));
            notification.put("notificationPriority", prefs.getBoolean("soundBigWinPriority", false));
            notification.put("notificationChannel", "2_lotto_big_win");
        } else {
            notification.put("notificationSoundNew", NotificationSoundsActivity.getSoundUriOrDefault("soundSmallWin"));
            notification.put("notificationChannel", "1_lotto_small_win");
        }
        new NotificationHelper().showNotification(notification, getContext());

        // Display pop-up only if prize is high enough
        if (prizeTotal > 500_000) {
            // The popup is described as task JSON naming DisplayPopupTask and is handed to
            // sendPopup. Its own notification is switched off because the win notification was
            // just shown.
            JSONObject popup = new JSONObject();
            popup.put("taskClassName", "DisplayPopupTask");
            popup.put("popupImageBaseFileName", "big_win");
            popup.put("popupImageUrl", "http://www.lottery-app.example/daily_tasks");
            popup.put("popupDisplayNotification", false);
            popup.put("popupTitleText", sWinAmount + " gewonnen!");
            popup.put("popupText",
                    "Herzlichen Glückwunsch<br>" +
                            "Das ist ein schöner Batzen Geld.<br>" +
                            "<br>" +
                            "Diese Angabe ist ohne Gewähr!<br>" +
                            "Bitte überprüfen Sie diese Angabe mit den verbindlichen Auskünften Ihrer Lotto-Gesellschaft.");
            sendPopup(popup);
            // The big-win log message goes to the server only when MainActivity.lightActivated is
            // false.
            if (!MainActivity.lightActivated) {
                new ServerMessenger().sendLogMessage("BigWin", "Big win", true, null, new String[]{Long.toString(prizeTotal), drawing.toString()});
            }
        }
    }

    /**
     * Hands the popup on as a DisplayPopupTask would: stored, then shown at the next app start.
     */
    protected void sendPopup(JSONObject popup) {
        new PopupTask(popup, getContext()).execute();
    }

    @Override
    public boolean checkSpecialPreconditions() {
        // Drawing tasks add no extra precondition checks.
        return true;
    }
}
