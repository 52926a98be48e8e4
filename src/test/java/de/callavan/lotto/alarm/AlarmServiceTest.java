/*
 * Robolectric tests of the alarm path after a reboot. A boot broadcast sets the alarm again when
 * alarmActivated is stored. Each firing goes through fire(), which checks that AlarmReceiver holds
 * a wake lock while it starts AlarmService, runs the service by hand on its worker thread, and
 * checks that the lock is released afterwards. Daily tasks are fetched from the local server at
 * most once a day, paced by dailyTasksLastCheck. The test then checks that the lock is also
 * released after a redelivered start and after a refused start.
 */
package de.callavan.lotto.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.NotificationChannels;
import de.callavan.lotto.util.Prefs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    /**
     * Serves a folder over HTTP; start(folder) returns the port, which goes into the tasks URL.
     */
    @Rule
    public TestApp.Server server = new TestApp.Server();

    private Application app;
    private Prefs prefs;

    @Before
    public void startApp() {
        app = TestApp.start();
        prefs = Prefs.getInstance();
        NotificationChannels.createChannels(app);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
        // Gives null while nothing is scheduled, which the check before the boot broadcast relies
        // on.
        return alarmManager().peekNextScheduledAlarm();
    }

    /** The alarm goes off: AlarmReceiver takes the wake lock and starts AlarmService, which runs on its worker. */
    private void fire() {
        alarmManager().fireAlarm(scheduledAlarm());
        // fireAlarm only sends the alarm's broadcast; idling the main looper lets AlarmReceiver
        // run and record the service start.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric records a started service but does not create it, so the recorded intent is
        // replayed by hand with no flags, as a first delivery with startId 1.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        runWorker();
        // Once the worker has drained, the lock taken by the receiver must be gone.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static void runWorker() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the looper of the thread with this exact name is idled; if the service's worker
            // is named differently, no work runs and the wake-lock check in fire() fails.
            if (looper.getThread().getName().equals("IntentService[LottoAlarmService]")) {
                shadowOf(looper).idle();
            }
        }
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void bootSetsTheAlarmAgainAndItRunsTheDailyTasksOnceADay() throws Exception {
        Path data = server.newFolder("data").toPath();
        Path tasksFile = Files.createDirectories(data.resolve("daily_tasks")).resolve("daily_tasks_v1.txt");
        prefs.putString("dailyTasksUrl", "http://127.0.0.1:" + server.start(data) + "/daily_tasks/");
        // the stored random start of the daily check: 1 ms after midnight, so it is due at any hour
        prefs.putLong("dailyTasksDelay", 1);

        // set by MainActivity; lost on reboot
        prefs.putBoolean("alarmActivated", true);
        assertNull(scheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The boot broadcast alone must bring the alarm back, without any activity being started.
        assertNotNull(scheduledAlarm());

        // a malformed tasks file: logged, and it still counts as today's check
        Files.write(tasksFile, "{\"tasksId\":7,\"tasksArray\":[".getBytes(StandardCharsets.ISO_8859_1));
        fire();
        // Even a file that fails to parse updates the heartbeat and the last-check time, so it is
        // not fetched again the same day.
        assertTrue(prefs.getLong("alarmHeartbeat", 0) > 0);
        assertTrue(prefs.getLong("dailyTasksLastCheck", 0) > 0);
        assertNull(notification(1));

        // The file is written in Windows-1252; the umlaut in the shown notification must come back
        // intact.
        Files.write(tasksFile, ("{\"tasksId\":8,\"sendTime\":\"20261215060000\",\"tasksArray\":[{\"taskClassName\":\"NotificationTask\","
                + "\"notificationText\":\"T\u00e4gliche Aufgabe\",\"notificationChannel\":\"5_svr_msg\"}]}").getBytes("Windows-1252"));
        // later the same day: not fetched again
        fire();
        assertNull(notification(1));

        // the next day
        prefs.putLong("dailyTasksLastCheck", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        // Moving the last check back by a full 24 hours makes the daily fetch due again, so this
        // firing reads tasksId 8.
        fire();
        Notification daily = notification(1);
        assertEquals("5_svr_msg", daily.getChannelId());
        assertEquals("T\u00e4gliche Aufgabe", String.valueOf(daily.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the system restarts a killed service with its last intent: no receiver took the lock in the new process
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create()
                .startCommand(Service.START_FLAG_REDELIVERY, 1);
        runWorker();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // in the background the system refuses to start the service
        new AlarmReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                // Thrown as Android does for a background start; the receiver must give back the
                // lock it took before the start failed.
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        }, new Intent());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
