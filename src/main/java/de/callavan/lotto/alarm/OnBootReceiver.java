package de.callavan.lotto.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.callavan.lotto.util.AppUtils;

public class OnBootReceiver extends BroadcastReceiver {
    static {
        AppUtils.getClassTag(OnBootReceiver.class);
    }

    /**
     * Alarms are lost on reboot, so the alarm is set again as the prefs say.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.initLibraries(context);
        new AlarmScheduler(context).schedule();
    }

}
