/*
 * Receives Firebase push messages and token updates. Each message is first recorded with the
 * health checker. Its "serverTasks" data value is then turned into task text and passed to
 * ServerTaskManager, and afterwards the repeating alarm is set again. New tokens go to
 * GcmRegistration to be stored and registered, and deleted messages raise an error notification.
 * Each entry point initialises the app libraries first.
 */
package de.callavan.lotto.gcmfirebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.callavan.lotto.alarm.AlarmScheduler;
import de.callavan.lotto.servertasks.ServerTaskManager;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.HealthChecker;
import de.callavan.lotto.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LottoMessagingService extends FirebaseMessagingService {

    private final static String logTag = AppUtils.getClassTag(LottoMessagingService.class);


    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            AppUtils.initLibraries(this);
            Log.i(logTag, "*** FCM message received: LottoMessagingService processing started");


            // Receipt is recorded before the payload is checked, so a message without
            // "serverTasks" still counts as received.
            new HealthChecker().recordGcmReceipt();

            handleMessageData(remoteMessage);

            Log.i(logTag, "*** LottoMessagingService processing finished");

        } catch (Exception e1) {
            try {
                Log.e(logTag, "LottoMessagingService processing failed.", e1);
            } catch (Exception e2) {
                android.util.Log.e("Lotto", "Writing log record failed.", e2);
            }
            // The exception is rethrown after logging, even when writing the log record itself
            // failed.
            throw e1;
        }
    }

    @Override
    public void onNewToken(String token) {
        AppUtils.initLibraries(this);

        Log.d(logTag, "onNewToken() called: Refreshed token: " + token);

        try {
            // storeRegistrationId returns as soon as its thread starts, so this catch only sees
            // failures in starting that thread.
            GcmRegistration.storeRegistrationId(token);
        } catch (Exception e1) {
            Log.e(logTag, "onNewToken(): GcmRegistration.registerAtAppServer() failed.");
        }
    }

    private void handleMessageData(RemoteMessage message) {
        String serverTasksStr;
        if ((serverTasksStr = message.getData().get("serverTasks")) != null) {
            // Every "#" in the payload becomes a double quote, so {#a#:1} arrives here as {"a":1}.
            serverTasksStr = serverTasksStr.replace("#", "\"");
            Log.dm(logTag, "serverTasks: " + serverTasksStr);

            if (AppUtils.isDeveloperMode()) {
                AppUtils.playDoubleBeep();
            }

            ServerTaskManager.processTasks(serverTasksStr, this);

            try {
                // This runs only after the tasks were processed. It sets the alarm again as pref
                // alarmActivated says; a failure here is logged and does not undo them.
                new AlarmScheduler(this).setAlarmEnabled(true);
            } catch (Exception e1) {
                Log.e(logTag, "LottoAlarmMgr.checkHeartbeat() failed.", e1);
            }
        } else {
            Log.e(logTag, "Key \"serverTasks\" not found in received push message data element.");
        }
    }


    @Override
    public void onDeletedMessages() {
        AppUtils.initLibraries(this);
        Log.w(logTag, "*** " + "onDeletedMessages() called." );
        AppUtils.sendErrorNotification("onDeletedMessages() called.", null);
    }


    /**
     * Holds only constructors; the public one calls the private one and ignores its marker
     * argument.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
