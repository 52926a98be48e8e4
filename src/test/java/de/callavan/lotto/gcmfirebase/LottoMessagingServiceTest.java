package de.callavan.lotto.gcmfirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.NotificationChannels;
import de.callavan.lotto.util.Prefs;

import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class LottoMessagingServiceTest {

    private Application app;
    private Prefs prefs;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.setInstance(null);
        AppUtils.initLibraries(app);
        prefs = Prefs.getInstance();
        // what the app's first start leaves (MainActivity.enableDefaultAlarms, onCreate)
        prefs.putBoolean("gewinnAlarmActivated", true);
        prefs.putBoolean("alarmNotifyNoGewinn", true);
        prefs.putBoolean("scheinExpiredAlarmActivated", true);
        prefs.putBoolean("generalInfoAlarmActivated", true);
        NotificationChannels.createChannels(app);
    }

    private void push(String tasksJson) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        assertEquals(LottoMessagingService.class.getName(), service.serviceInfo.name);
        intent.putExtra("serverTasks", tasksJson.replace('"', '#'));
        Robolectric.buildService(LottoMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static String drawingTask(String task, String date, String numbers, String prizes) {
        return "{\"taskClassName\":\"" + task + "\",\"updDrawingLotteryInternalName\":\"Minilotto\","
                + "\"updDrawingLastUpdate\":" + date + "0830,\"updDrawingDrawingDate\":\"" + date + "\","
                + "\"updDrawingPrimNumbers\":\"" + numbers + "\",\"updDrawingSecNumbers\":\"\","
                + "\"updDrawingPrizes\":\"" + prizes + "\",\"updDrawingWinners\":\"0,10,200\",\"updDrawingNextJackpot\":\"0\"}";
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushedTasksRunOnceAndNotifyTheTicketsThatTookPart() throws Exception {
        Lottery2 minilotto = Lotteries.getInstance().getLotteryByInternalName("Minilotto");
        DrawDatabase db = new DrawDatabase(app);
        db.saveDrawing(minilotto.getDrawingsLoader().parseDrawing(null, "20261210", "4,26,27,38,40", "", "0,21045,1747", "0,162,3889", "0"));
        // one week on every day from 11 Dec: 3, 9, 15 of its numbers are drawn on 11 Dec, none on 12 Dec
        Ticket ticket = minilotto.createTicket();
        ticket.setName("T");
        ticket.setProvider(new LottoLand().getClassName());
        ticket.setFirstParticipation(LocalDate.of(2026, 12, 11));
        ticket.setDurationInWeeks(1);
        ticket.setWeekdays(new HashSet<>(EnumSet.allOf(DayOfWeek.class)));
        Play play = minilotto.createTip(ticket);
        play.setTicketPosition(1);
        play.setPlayType(minilotto.createPickRules(null));
        play.setPrimNumbers(new int[]{3, 9, 15, 40, 41});
        ticket.addPlay(play);
        db.addCollection(ticket);

        String tasks = "{\"tasksId\":1,\"sendTime\":\"20261211223000\",\"tasksArray\":["
                + drawingTask("UpdateAndNotifyDrawingTask", "20261211", "3,9,15,22,30", "0") + ","
                + drawingTask("UpdateAndNotifyPrizesTask", "20261211", "3,9,15,22,30", "0,20000,1500") + ","
                + "{\"taskClassName\":\"NotificationTask\",\"notificationTitle\":\"Lotto\",\"notificationText\":\"Neu: Minilotto\",\"notificationChannel\":\"5_svr_msg\"},"
                + "{\"taskClassName\":\"PrefsValueSetter\",\"prefsSetterValuesArray\":[{\"prefsSetterKey\":\"dailyTasksMaxTries\",\"prefsSetterType\":\"Int\",\"prefsSetterValue\":3}]}]}";
        push(tasks);

        assertEquals("20261211", minilotto.getFirstDrawing().getDate().toString().replace("-", ""));
        Notification win = notification(1);
        System.out.println(win.getChannelId() + " " + text(win));
        Notification prizes = notification(2);
        System.out.println(prizes.getChannelId() + " " + text(prizes));
        Notification message = notification(3);
        System.out.println(message.getChannelId() + " " + text(message));
        assertEquals(3, prefs.getInt("dailyTasksMaxTries", 1));

        // the same tasksId again: dropped
        prefs.putInt("dailyTasksMaxTries", 1);
        push(tasks);
        assertNull(notification(4));
        assertEquals(1, prefs.getInt("dailyTasksMaxTries", 1));

        push("{\"tasksId\":2,\"tasksArray\":[" + drawingTask("UpdateAndNotifyDrawingTask", "20261212", "1,2,5,6,7", "0,20000,1500") + "]}");
        Notification noWin = notification(4);
        System.out.println(noWin.getChannelId() + " " + text(noWin));
    }
}
