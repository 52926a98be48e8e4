/*
 * Robolectric tests of the push side of the app. The tests cover the report sent when Play
 * Services are missing, the posting of each new messaging token to the app server, and the task
 * lists pushed to the device. A pushed task list can store drawings, notify the tickets that took
 * part, show server messages and set preferences. The local server writes each received POST to a
 * file as request line, headers, a blank line and the JSON body, and the tests parse the body
 * after the first blank line. startApp leaves the alarm preferences of a first start, so that
 * notifications for wins and for no win are shown.
 */
package de.callavan.lotto.gcmfirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdReceiver;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import de.callavan.lotto.TestApp;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.util.NotificationChannels;
import de.callavan.lotto.util.Prefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class LottoMessagingServiceTest {

    @Rule
    public TestApp.Server server = new TestApp.Server();

    private Application app;
    private Prefs prefs;

    @Before
    public void startApp() {
        app = TestApp.start();
        prefs = Prefs.getInstance();
        // what the app's first start leaves (MainActivity.enableDefaultAlarms, onCreate)
        prefs.putBoolean("gewinnAlarmActivated", true);
        prefs.putBoolean("alarmNotifyNoGewinn", true);
        prefs.putBoolean("scheinExpiredAlarmActivated", true);
        prefs.putBoolean("generalInfoAlarmActivated", true);
        prefs.putBoolean("alarmActivated", true);
        NotificationChannels.createChannels(app);
    }

    /**
     * The task list goes in the serverTasks extra of a RECEIVE intent, with every double quote
     * turned into '#'. The assertions right after each push show that the tasks have run by the
     * time deliverPush returns.
     */
    private void push(String tasksJson) throws Exception {
        TestApp.deliverPush(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("serverTasks", tasksJson.replace('"', '#')));
    }

    /**
     * Builds one drawing task for Minilotto. The date string is used both quoted and as a bare
     * number followed by 0830 for the last update. prizes lists one amount per prize class, while
     * the winner counts are fixed.
     */
    private static String drawingTask(String task, String date, String numbers, String prizes) {
        return "{\"taskClassName\":\"" + task + "\",\"updDrawingLotteryInternalName\":\"Minilotto\","
                + "\"updDrawingLastUpdate\":" + date + "0830,\"updDrawingDrawingDate\":\"" + date + "\","
                + "\"updDrawingPrimNumbers\":\"" + numbers + "\",\"updDrawingSecNumbers\":\"\","
                + "\"updDrawingPrizes\":\"" + prizes + "\",\"updDrawingWinners\":\"0,10,200\",\"updDrawingNextJackpot\":\"0\"}";
    }

    /**
     * The once-only id msg1 lets this message show a single time, even when a later task list
     * repeats it.
     */
    private static final String MESSAGE = "{\"taskClassName\":\"NotificationTask\",\"preExecOnlyOnceOnlyId\":\"msg1\","
            + "\"notificationText\":\"Neu: Minilotto\",\"notificationChannel\":\"5_svr_msg\"}";

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void startServer() throws Exception {
        // serverPreferences yields key/value pairs that point the app's server URLs at the local
        // server.
        TestApp.serverPreferences("http://127.0.0.1:" + server.start(Paths.get("stubs/server/data"))).forEach(prefs::putString);
    }

    @Test
    public void startWithoutPlayServicesReportsItToTheAppServer() throws Exception {
        startServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the start's downloads end within the test
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApp.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        JSONObject report = null;
        // Polls up to 100 times at 100 ms for a post whose logMsgType is PlayServicesError; if
        // none comes, report stays null and the getString below fails.
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(100);
            for (File post : server.received().toFile().listFiles()) {
                String text = new String(Files.readAllBytes(post.toPath()), StandardCharsets.UTF_8);
                JSONObject body = new JSONObject(text.substring(text.indexOf("\n\n") + 2));
                if ("PlayServicesError".equals(body.optString("logMsgType"))) report = body;
            }
        }
        assertEquals("Google Play Services are not available. User recoverable error.", report.getString("logMsgText"));
        assertTrue(prefs.getBoolean("logmsgDontsendGcmreg1", false));
        assertNull(prefs.getString("gcmRegistrationId", null));
    }

    @Test
    public void newTokenIsStoredAndRegisteredWithTheAppServer() throws Exception {
        startServer();
        newToken("token-1");
        newToken("token-2");
        // Each token is posted to two endpoints, giving four posts. Sorted by file name, they
        // alternate: i=0 /gcm_server with token-1 INITIAL, i=1 /AppServer/gcm_server with token-1,
        // i=2 /gcm_server with token-2 CHANGED, i=3 /AppServer/gcm_server with token-2.
        File[] posts = server.received().toFile().listFiles();
        Arrays.sort(posts);
        assertEquals(4, posts.length);
        for (int i = 0; i < 4; i++) {
            String post = new String(Files.readAllBytes(posts[i].toPath()), StandardCharsets.UTF_8);
            assertTrue(post.startsWith(i % 2 == 0 ? "POST /gcm_server\n" : "POST /AppServer/gcm_server\n"));
            // Lower-cased so the header name matches in any letter case.
            assertTrue(post.toLowerCase().contains("\ndevice-info: gcmidregistration\n"));
            JSONObject body = new JSONObject(post.substring(post.indexOf("\n\n") + 2));
            assertEquals("gcmIdRegistration", body.getString("msgType"));
            assertEquals(i < 2 ? "token-1" : "token-2", body.getString("currentGcmId"));
            assertEquals(i < 2 ? "INITIAL" : "CHANGED", body.getString("action"));
        }
        assertEquals("token-2", prefs.getString("gcmRegistrationId", null));
    }

    /** The push library hands a new token on to the service through its own receiver. */
    private void newToken(String token) throws Exception {
        TestApp.deliverPush(app, new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FirebaseInstanceIdReceiver.class)
                .putExtra("wrapped_intent", new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)));
        // Waits up to about 10 s until gcmCallavanRegId holds the token. The registration id
        // checked at the end of the test is the separate key gcmRegistrationId.
        for (int i = 0; i < 100 && !token.equals(prefs.getString("gcmCallavanRegId", null)); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void pushedTasksRunOnceAndNotifyTheTicketsThatTookPart() throws Exception {
        Lottery2 minilotto = Lotteries.getInstance().getLotteryByInternalName("Minilotto");
        DrawDatabase db = new DrawDatabase(app);
        // An earlier drawing is stored first, so each pushed drawing must become the newest, at
        // index 0 of getDrawings.
        db.saveDrawing(minilotto.getDrawingsLoader().parseDrawing(null, "20261210", "4,26,27,38,40", "", "0,21045,1747", "0,162,3889", "0"));
        // Friday 11 and Sunday 13 Dec 2026
        Ticket ticket = minilotto.createTicket();
        ticket.setName("T");
        ticket.setProvider(new LottoLand().getClassName());
        ticket.setFirstParticipation(LocalDate.of(2026, 12, 11));
        ticket.setDurationInWeeks(1);
        ticket.setWeekdays(new HashSet<>(EnumSet.of(DayOfWeek.FRIDAY, DayOfWeek.SUNDAY)));
        Play play = minilotto.createTip(ticket);
        play.setTicketPosition(1);
        play.setPlayType(minilotto.createPickRules(null));
        play.setPrimNumbers(new int[]{3, 9, 15, 40, 41});
        ticket.addPlay(play);
        db.saveTicket(ticket);

        // 3, 9, 15 hit: prize class 3 (3 hits), 1500 cents
        String tasks = "{\"tasksId\":1,\"sendTime\":\"20261211223000\",\"tasksArray\":["
                + drawingTask("UpdateAndNotifyDrawingTask", "20261211", "3,9,15,22,30", "0") + ","
                + drawingTask("UpdateAndNotifyPrizesTask", "20261211", "3,9,15,22,30", "0,20000,1500") + ","
                + MESSAGE + ",{\"taskClassName\":\"NotificationTask\",\"preOnlyPremium\":true,\"notificationText\":\"Premium\"},"
                + "{\"taskClassName\":\"PrefsValueSetter\",\"prefsSetterValuesArray\":[{\"prefsSetterKey\":\"dailyTasksMaxTries\",\"prefsSetterType\":\"Int\",\"prefsSetterValue\":3}]}]}";
        // This should give three notifications: the drawing (1), the prize (2) and the message
        // (3). The premium-only task shows nothing, and the setter stores 3.
        push(tasks);
        assertEquals(LocalDate.of(2026, 12, 11), db.getDrawings(minilotto)[0].getDate());
        assertEquals("1_lotto_small_win", notification(1).getChannelId());
        assertEquals("Minilotto: Sie haben gewonnen!", text(notification(1)));
        assertEquals("1_lotto_small_win", notification(2).getChannelId());
        // The third prize class of "0,20000,1500" is 1500 cents, which is shown as €15.00 for the
        // 3 hits.
        assertTrue(text(notification(2)), text(notification(2)).endsWith("gewonnen: \u20ac15.00"));
        assertEquals("5_svr_msg", notification(3).getChannelId());
        assertEquals("Neu: Minilotto", text(notification(3)));
        assertEquals(3, prefs.getInt("dailyTasksMaxTries", 1));
        // the half-hourly alarm is set again after the tasks
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // the premium-only task did not run in this edition; the same tasksId again: dropped
        prefs.putInt("dailyTasksMaxTries", 1);
        push(tasks);
        assertNull(notification(4));
        assertEquals(1, prefs.getInt("dailyTasksMaxTries", 1));

        // Saturday: stored, but the ticket doesn't take part; the message ran once already. Sunday: nothing hit
        push("{\"tasksId\":2,\"tasksArray\":[" + drawingTask("UpdateAndNotifyDrawingTask", "20261212", "1,2,5,6,7", "0,20000,1500") + "," + MESSAGE + "]}");
        // This drawing is stored as the newest, but no notification follows: the ticket plays only
        // Friday and Sunday, and msg1 has already run.
        assertEquals(LocalDate.of(2026, 12, 12), db.getDrawings(minilotto)[0].getDate());
        assertNull(notification(4));
        push("{\"tasksId\":3,\"tasksArray\":[" + drawingTask("UpdateAndNotifyDrawingTask", "20261213", "1,2,5,6,7", "0,20000,1500") + "]}");
        // 1,2,5,6,7 against 3,9,15,40,41 gives 0 hits, so a no-win notification is shown under
        // alarmNotifyNoGewinn.
        assertEquals("3_lotto_no_win", notification(4).getChannelId());
        assertEquals("Minilotto: Leider kein Gewinn.", text(notification(4)));
    }
}
