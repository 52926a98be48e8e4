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
     * The boot broadcast is ignored, so no alarm is scheduled here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
