/*
 * Checks how a ticket's start date, duration and weekdays decide the drawings it takes part in.
 * Each test starts the app and empties the BrileLia lottery. The tests build tickets through
 * TestApp.ticket, add weekdays or a subscription end, and then query getLastDrawing,
 * getParticipationsInRange, isParticipationDue and the next/previous searches. Keno shows that the
 * duration can also be counted in days.
 */
package app.lottery.filter;

import app.keno.KenoTicket;
import de.callavan.lotto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Which drawings a ticket takes part in. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    /**
     * Lies after every ticket here, so a range up to it holds each ticket's full list of drawings.
     */
    private static final LocalDateTime LATER = LocalDateTime.of(2030, 1, 1, 0, 0);

    private Lottery2 lotto;

    @Before
    public void setUp() {
        TestApp.start();
        lotto = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
        lotto.setDrawings(new Drawing[0]);
        lotto.setTicketTypes(new Ticket[0]);
    }

    /**
     * Every test date is in the same year, so only month and day vary.
     */
    private static LocalDate day(int month, int day) {
        return LocalDate.of(2021, month, day);
    }

    @Test
    public void ticketOfSomeWeeks() {
        // Saturday 2 January, Saturdays and Wednesdays, two weeks
        Ticket ticket = TestApp.ticket(lotto, day(1, 2), 2, DayOfWeek.SATURDAY);
        // The duration counts weeks, so two weeks on two weekdays give four drawings, the last on
        // the Wednesday of the second week.
        ticket.addWeekday(DayOfWeek.WEDNESDAY);
        assertEquals(day(1, 13), ticket.getLastDrawing());
        assertEquals(Arrays.asList(day(1, 2), day(1, 6), day(1, 9), day(1, 13)),
                ticket.getParticipationsInRange(LATER));
        // A date is due only on one of the ticket's weekdays and only between its first and last
        // drawing; the Wednesday before the start and the Saturday after the end are both
        // rejected.
        assertTrue(ticket.isParticipationDue(day(1, 6)));
        assertFalse(ticket.isParticipationDue(LocalDate.of(2020, 12, 30)));
        assertFalse(ticket.isParticipationDue(day(1, 16)));
        // With false the search stops at the ticket's last drawing and then returns null; with
        // true it keeps following the weekday pattern past the end.
        assertEquals(day(1, 9), ticket.findNextParticipation(day(1, 6), false));
        assertNull(ticket.findNextParticipation(day(1, 13), false));
        assertEquals(day(1, 16), ticket.findNextParticipation(day(1, 13), true));
        assertEquals(day(1, 9), ticket.findPreviousParticipation(day(1, 13), false));
        assertTrue(ticket.isDueForPlay());      // its last drawing lies in the past

        // Saturdays only
        Ticket saturdays = TestApp.ticket(lotto, day(1, 2), 2, DayOfWeek.SATURDAY);
        // Without Wednesday, the same two weeks hold just two Saturdays.
        assertEquals(Arrays.asList(day(1, 2), day(1, 9)), saturdays.getParticipationsInRange(LATER));
        try {
            // Adding Monday must throw LotteryException; fail() is reached only if it doesn't.
            saturdays.addWeekday(DayOfWeek.MONDAY);
            fail();
        } catch (LotteryException expected) {
        }

        // a ticket whose drawings are still to come is not due
        LocalDate coming = lotto.getFollowingDrawing(lotto.getFollowingDrawing(lotto.getUpcomingDrawingDate()));
        assertFalse(TestApp.ticket(lotto, coming, 1, coming.getDayOfWeek()).isDueForPlay());
    }

    @Test
    public void subscriptionRunsUpToTheRangeOrItsEnd() {
        // A duration of 0 makes an open subscription, which has no last drawing.
        Ticket subscription = TestApp.ticket(lotto, day(1, 2), 0, DayOfWeek.SATURDAY);
        subscription.addWeekday(DayOfWeek.WEDNESDAY);
        assertTrue(subscription.isUnlimited());
        assertNull(subscription.getLastDrawing());
        // Saturday's drawing counts once its drawing time (19:25) has passed
        assertEquals(Arrays.asList(day(1, 2), day(1, 6)),
                subscription.getParticipationsInRange(LocalDateTime.of(2021, 1, 9, 19, 0)));
        // Moving the bound past the drawing time adds the second Saturday.
        assertEquals(Arrays.asList(day(1, 2), day(1, 6), day(1, 9)),
                subscription.getParticipationsInRange(LocalDateTime.of(2021, 1, 9, 19, 30)));
        subscription.setSubscriptionEnd(day(1, 6));
        // The end date cuts the list even though the range reaches much later.
        assertEquals(Arrays.asList(day(1, 2), day(1, 6)), subscription.getParticipationsInRange(LATER));
        try {
            // This end date is a Thursday, which is not one of the ticket's drawing days, and it
            // is refused.
            subscription.setSubscriptionEnd(day(1, 7));
            fail();
        } catch (LotteryException expected) {
        }

        // Keno counts its duration in days, every day of the week
        Lottery2 keno = Lotteries.getInstance().getLotteryByInternalName("Keno");
        KenoTicket daily = (KenoTicket) TestApp.ticket(keno, day(1, 4), 3, DayOfWeek.MONDAY);
        // Every weekday must be set before getLastDrawing. From a Monday, three days give Monday,
        // Tuesday and Wednesday.
        daily.setEveryWeekday();
        assertEquals(day(1, 6), daily.getLastDrawing());
        assertEquals(Arrays.asList(day(1, 4), day(1, 5), day(1, 6)), daily.getParticipationsInRange(LATER));
    }
}
