/*
 * Runs the expired-ticket check through pushed server tasks. Each pushCheck delivers a receive
 * intent whose serverTasks extra holds one CheckExpiredTicketsTask with a new tasksId. The test
 * reads whatever was posted from Robolectric's shadow NotificationManager. Stored tickets, the
 * last check day and the alarm preference together decide whether notification 1 appears.
 */
package de.callavan.lotto.servertasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import de.callavan.lotto.TestApp;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.util.NotificationChannels;
import de.callavan.lotto.util.Prefs;

import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ExpiredTicketsTaskTest {

    private Application app;
    private Prefs prefs;

    @Before
    public void startApp() {
        app = TestApp.start();
        prefs = Prefs.getInstance();
        NotificationChannels.createChannels(app);
    }

    /** A Minilotto ticket playing every day of one week. */
    private void storeTicket(LocalDate first) {
        Lottery2 minilotto = Lotteries.getInstance().getLotteryByInternalName("Minilotto");
        Ticket ticket = minilotto.createTicket();
        ticket.setName("T" + first);
        ticket.setProvider(new LottoLand().getClassName());
        ticket.setFirstParticipation(first);
        ticket.setDurationInWeeks(1);
        // All seven weekdays, copied into a mutable HashSet.
        ticket.setWeekdays(new HashSet<>(EnumSet.allOf(DayOfWeek.class)));
        Play play = minilotto.createTip(ticket);
        play.setTicketPosition(1);
        play.setPlayType(minilotto.createPickRules(null));
        play.setPrimNumbers(new int[]{3, 9, 15, 40, 41});
        ticket.addPlay(play);
        new DrawDatabase(app).saveTicket(ticket);
    }

    private void pushCheck(int tasksId) throws Exception {
        // The tasksId rises with each call, so every push carries a distinct id.
        String tasks = "{\"tasksId\":" + tasksId + ",\"tasksArray\":[{\"taskClassName\":\"CheckExpiredTicketsTask\","
                + "\"notificationText\":\"Abgelaufene Scheine\"}]}";
        // The extra carries the JSON with every double quote turned into #.
        TestApp.deliverPush(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("serverTasks", tasks.replace('"', '#')));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void expiredTicketsAreReportedOnceADayOnTheirChannel() throws Exception {
        LocalDate today = LocalDate.now();
        storeTicket(today.plusDays(3));
        pushCheck(1);
        // With only a running ticket stored, nothing is posted.
        assertNull(notification(1));

        // its last drawing was a week ago
        storeTicket(today.minusDays(14));
        pushCheck(2);
        // An expired ticket exists now, but no report is expected until the last check day is
        // moved back to yesterday below, as the once-a-day rule of the test requires.
        assertNull(notification(1));

        prefs.putLocalDate("lastTicketExpiredCheckDay", today.minusDays(1));
        prefs.putBoolean("scheinExpiredAlarmActivated", false);
        pushCheck(3);
        // The day condition is met, but the alarm preference is off, so nothing is posted.
        assertNull(notification(1));

        prefs.putBoolean("scheinExpiredAlarmActivated", true);
        pushCheck(4);
        Notification expired = notification(1);
        // Both preconditions hold, so the report appears as id 1 on the expired channel and
        // carries the task's notificationText.
        assertEquals("4_lotto_expired", expired.getChannelId());
        assertEquals("Abgelaufene Scheine", String.valueOf(expired.extras.getCharSequence(Notification.EXTRA_TEXT)));
        pushCheck(5);
        // A further push on the same day posts nothing new under id 2.
        assertNull(notification(2));
    }
}
