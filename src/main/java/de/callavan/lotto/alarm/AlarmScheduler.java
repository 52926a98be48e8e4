package de.callavan.lotto.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import de.callavan.lotto.util.AppUtils;

public class AlarmScheduler {

    static {
        AppUtils.getClassTag(AlarmScheduler.class);
    }

    /**
     * The context is not kept, and instances hold no state.
     */
    public AlarmScheduler(Context context) {
    }

    public void schedule() {
    }

    @SuppressLint("CommitPrefEdits")
    public void saveToPreferences(SharedPreferences prefs) {
    }

    public void setAlarmEnabled(boolean enabled) {
    }

}
