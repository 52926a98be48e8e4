/*
 * Base for IntentServices whose work must finish while the CPU stays awake. One partial wake lock
 * is created on first use and shared by the whole process. Callers such as AlarmReceiver acquire
 * it before starting the service, and onHandleIntent releases it once for each intent, after
 * processIntent returns or throws. Intent redelivery is switched on in the constructor, and
 * onStartCommand takes the lock again for a redelivered intent.
 */
package de.callavan.lotto.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public abstract class WakeLockIntentService extends IntentService {
    private static final String logTag = AppUtils.getClassTag(WakeLockIntentService.class);

    /**
     * Shared by every subclass and by callers outside the service; getWakeLock creates it on first
     * use.
     */
    private static PowerManager.WakeLock wakeLock = null;
    protected String serviceName;


    /**
     * Force lock of CPU until service work is done
     */
    public static void acquireLock(Context context) {
        try {
            WakeLockIntentService.getWakeLock(context).acquire();
        } catch (Exception e) {
            try {
                Log.e(logTag, "acquireStaticLock() failed", e);
            } catch (Exception e2) {
            }
        }
    }

    static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "de.callavan.lotto.alarm.Service.Static");
            // With reference counting, each acquire needs its own release, so several queued
            // intents keep the CPU awake until the last of them is handled.
            wakeLock.setReferenceCounted(true);
        }
        return (wakeLock);
    }

    public WakeLockIntentService(String name) {
        super(name);
        serviceName = name;
        // Redelivery makes the system restart the service with the pending intent if the process
        // dies before onHandleIntent returns.
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A redelivered intent had its lock taken in a process that no longer exists.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            acquireLock(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            processIntent(intent);
        } catch (Exception e) {
            Log.e(logTag, "Background processing of service \"" + serviceName + "\" failed.", e);
        }

        // The release sits outside the try, so it also runs when processIntent throws an
        // Exception.
        getWakeLock(this).release();
    }

    public abstract void processIntent(Intent intent);


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(logTag, "*** onLowMemory() called for " + getClass().getName());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(logTag, "*** onTaskRemoved() called for " + getClass().getName());
    }

}
