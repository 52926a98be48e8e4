package de.callavan.lotto.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String logTag = AppUtils.getClassTag(AlarmReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.is(logTag, "AlarmReceiver received alarm.");
        // The wake lock is taken before the service starts, so the CPU stays awake until the
        // service releases it after its work; a failed start releases it at once.
        WakeLockIntentService.acquireLock(context);
        try {
            context.startService(new Intent(context, AlarmService.class));
        } catch (Exception e) {
            // Starting a service may fail while the app is in background.
            Log.w(logTag, "Starting AlarmService failed. App may be in background: " + AppUtils.describeThrowable(e));
            WakeLockIntentService.getWakeLock(context).release();
        }

    }

}
