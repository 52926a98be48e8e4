/*
 * Checks which tickets are counted for a drawing and how their prizes add up. setUp empties every
 * lottery's drawings and ticket types, then gives the BrileLia lottery two drawings and five
 * tickets, so each test sees only this fixture; tearDown empties it again. summaryOfADrawing reads
 * the Saturday drawing through getTips and summarize, while allResultsInDateOrder reads every
 * drawing's results through getAll.
 */
package app.lottery.filter;

import app.brilelia.BrileLiaDrawing;
import app.brilelia.LottoTicket;
import de.callavan.lotto.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import static app.lottery.filter.Lottery2Test.ints;
import static de.callavan.lotto.TestApp.play;
import static de.callavan.lotto.TestApp.ticket;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tickets that take part in a drawing, and the sums of their prizes. */
@RunWith(RobolectricTestRunner.class)
public class TicketResultsTest {

    /**
     * Both drawings share this prize list. The 20000 and 2000 expected in summaryOfADrawing are
     * entries of it, so editing it changes those expectations.
     */
    private static final String PRIZES = "0,2000000,1000000,500000,20000,5000,2000,1000,500";

    private Lottery2 lotto;
    private BrileLiaDrawing saturday;
    private BrileLiaDrawing wednesday;
    /**
     * Kept as fields because the tests compare results with these exact instances through
     * assertSame.
     */
    private Ticket winner;
    private Ticket both;

    @Before
    public void setUp() {
        TestApp.start();
        // Every lottery is cleared, not just BrileLia, because the Lotteries instance is shared
        // and could still hold tickets or drawings from earlier tests.
        for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
            lottery.setDrawings(new Drawing[0]);
            lottery.setTicketTypes(new Ticket[0]);
        }
        lotto = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
        // Wednesday 30 Dec announces a jackpot of 12 million for Saturday 2 Jan
        wednesday = new BrileLiaDrawing("20201230", "1,2,3,4,5,6", "0", "1", "1111111", "111111", "0", PRIZES, "", "12");
        saturday = new BrileLiaDrawing("20210102", "3,11,19,27,35,43", "0", "7", "1111111", "111111", "0", PRIZES, "", "");
        lotto.setDrawings(new Drawing[]{saturday, wednesday});

        // The only ticket that wins on Saturday. Its two plays match four and three drawn numbers,
        // and its ticket number supplies the Superzahl that both prize classes need.
        winner = ticket(lotto, saturday.getDate(), 1, DayOfWeek.SATURDAY);
        winner.setTicketNo(7654327);                                  // Superzahl 7
        play(winner, null, ints(3, 11, 19, 27, 40, 41), null);        // 4 + SZ: 20000
        play(winner, null, ints(1, 2, 4, 3, 11, 19), null);           // 3 + SZ: 2000
        // Its first drawing comes after Saturday, so it plays the exact drawn numbers and still
        // must not appear among Saturday's tips.
        Ticket wednesdays = ticket(lotto, LocalDate.of(2021, 1, 6), 1, DayOfWeek.WEDNESDAY);   // not yet playing
        play(wednesdays, null, ints(3, 11, 19, 27, 35, 43), null);
        Ticket notDelivered = ticket(lotto, saturday.getDate(), 1, DayOfWeek.SATURDAY);
        // This state keeps the ticket out of Saturday's tips even though it has a full match; the
        // expected tip count of 2 depends on that.
        notDelivered.setLlState(4);
        play(notDelivered, null, ints(3, 11, 19, 27, 35, 43), null);
        Ticket minimum = ticket(lotto, saturday.getDate(), 1, DayOfWeek.SATURDAY);
        // The Wednesday drawing announced less than this minimum, so the ticket sits out Saturday.
        // It has a full match, so if it were counted, prizeTotal would change at once.
        minimum.setMinimumJackpot(20000000);                          // waits for 20 million
        play(minimum, null, ints(3, 11, 19, 27, 35, 43), null);
        both = ticket(lotto, wednesday.getDate(), 1, DayOfWeek.WEDNESDAY);
        // Starting on Wednesday and adding Saturday makes this the one ticket in both drawings.
        // Its numbers match neither drawing, which is why hasWins is false for it.
        both.addWeekday(DayOfWeek.SATURDAY);
        play(both, null, ints(7, 8, 9, 10, 12, 13), null);
        // Saturday's tips are expected as winner, then both, the same order as in this array.
        lotto.setTicketTypes(new Ticket[]{winner, wednesdays, notDelivered, minimum, both});
    }

    @After
    public void tearDown() {
        lotto.setDrawings(new Drawing[0]);
        // Leaves BrileLia empty so later test classes don't inherit this fixture.
        lotto.setTicketTypes(new Ticket[0]);
    }

    @Test
    public void summaryOfADrawing() {
        // Three tickets are filtered out (one starts later, one has the excluded state, one waits
        // for a bigger jackpot), leaving winner and both.
        TicketResults[] tips = TicketResults.getTips(saturday);
        assertEquals(2, tips.length);
        assertSame(winner, tips[0].getTicket());
        assertSame(both, tips[1].getTicket());
        assertArrayEquals(new long[]{20000, 2000}, Lottery2Test.prizes(tips[0].getResults()));
        assertFalse(tips[1].hasWins());

        TicketResults.Summary summary = TicketResults.summarize(saturday);
        assertTrue(summary.hasTips);
        assertTrue(summary.hasWins);
        assertFalse(summary.hasJackpot);
        // The total is winner's two prizes, 20000 + 2000 = 22000; hasJackpot stays false because
        // no play reached the top class.
        assertEquals(22000, summary.prizeTotal);
    }

    @Test
    public void allResultsInDateOrder() {
        // Three results: both on Wednesday, then winner and both on Saturday. They are sorted by
        // date, so Wednesday comes first even though saturday is listed first in setDrawings.
        TicketResults[] all = TicketResults.getAll();
        assertEquals(3, all.length);
        assertEquals(wednesday.getDate(), all[0].getDate());
        assertSame(both, all[0].getTicket());
        assertEquals(saturday.getDate(), all[1].getDate());
        assertEquals(saturday.getDate(), all[2].getDate());
    }
}
