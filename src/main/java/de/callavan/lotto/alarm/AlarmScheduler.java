package de.callavan.lotto.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

public class AlarmScheduler {

    static {
        AppUtils.getClassTag(AlarmScheduler.class);
    }

    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sets or cancels the alarm as pref alarmActivated says.
     */
    public void schedule() {
        setAlarmEnabled(true);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveToPreferences(SharedPreferences prefs) {
        schedule();
    }

    /**
     * The repeating alarm (every half hour, AlarmReceiver) is set only when enabled and pref
     * alarmActivated are both true; otherwise it is cancelled.
     */
    public void setAlarmEnabled(boolean enabled) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        if (enabled && Prefs.getInstance().getBoolean("alarmActivated", false)) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                    AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

}
