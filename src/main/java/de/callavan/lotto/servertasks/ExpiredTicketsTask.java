/*
 * Daily server task that counts expired tickets across all lotteries. If there are any, it shows
 * the task's notification with the expired-tickets channel, sound and tab.
 * checkSpecialPreconditions gates it on the alarm pref and on the day marker that execute sets.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;

import de.callavan.lotto.gui.NotificationSoundsActivity;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NotificationHelper;
import de.callavan.lotto.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once a day, with the expired-tickets alarm on, posts the task's notification on channel
 * 4_lotto_expired when tickets have expired.
 */
public class ExpiredTicketsTask extends ServerTask {

    private static final String TAG = AppUtils.getClassTag(ExpiredTicketsTask.class);

    public ExpiredTicketsTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }

    @Override
    public void execute() throws JSONException {
        // Marked before counting, so the check does not run again that day even if counting or
        // notifying throws.
        AppUtils.markTaskDoneToday("lastTicketExpiredCheckDay");
        int count = Lotteries.getInstance().countExpiredTickets(new DrawDatabase(getContext()));
        Log.d(TAG, count + " expired ticket(s).");
        if (count == 0) {
            return;
        }
        // The channel, sound and tab are written into the JSON from getTaskJson before it goes to
        // NotificationHelper.
        JSONObject notification = getTaskJson();
        notification.put("notificationChannel", "4_lotto_expired");
        notification.put("notificationSoundNew", NotificationSoundsActivity.getSoundUriOrDefault("soundExpiredTickets"));
        notification.put("notificationSelectedTab", "Scheine");
        new NotificationHelper().showNotification(notification, getContext());
    }

    @Override
    public boolean checkSpecialPreconditions() {
        // The alarm counts as on when the pref was never set.
        return Prefs.getInstance().getBoolean("scheinExpiredAlarmActivated", true)
                && !AppUtils.isTaskDoneToday("lastTicketExpiredCheckDay");
    }
}
