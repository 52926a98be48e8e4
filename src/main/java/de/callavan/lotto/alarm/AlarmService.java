/*
 * Runs the periodic alarm work in the background. It records a heartbeat time in prefs and
 * processes the daily server tasks when they are due. A failure is logged and rethrown to
 * WakeLockIntentService, which logs it again and still releases the wake lock.
 */
package de.callavan.lotto.alarm;

import android.content.Intent;

import de.callavan.lotto.servertasks.ServerTaskManager;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

public class AlarmService extends WakeLockIntentService {

    private static final String logTag = AppUtils.getClassTag(AlarmService.class);

    public AlarmService() {
        super("LottoAlarmService");
    }

    @Override
    public void processIntent(Intent intent) {
        try {
            runAlarmWork();
            Log.is(logTag, "AlarmService finished");
        } catch (Exception e1) {
            try {
                Log.e(logTag, "AlarmService processing failed.", e1);
            } catch (Exception e2) {
                android.util.Log.e("Lotto", "Writing log record failed.", e2);
            }
            throw e1;
        }
    }

    public void runAlarmWork() {
        AppUtils.initLibraries(this);

        // The heartbeat is written before the due check, so it is updated on every run, even when
        // no task is due.
        Prefs.getInstance().putLong("alarmHeartbeat", System.currentTimeMillis());
        if (ServerTaskManager.isDailyTaskDue()) {
            ServerTaskManager.processDailyTasks(this);
        }
    }

}
