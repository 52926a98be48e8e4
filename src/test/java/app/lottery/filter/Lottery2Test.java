/*
 * Builds drawings and tickets by hand and checks the amounts in the result list that each
 * lottery's getWinningTips returns, in order; then checks quick tips, drawing schedules, drawing
 * times and deadlines. Tickets and plays come from TestApp.ticket and TestApp.play, and the prizes
 * helper reduces results to amounts so a whole case compares as one array. Setup first empties
 * every lottery's drawings and ticket types, so no stored state reaches the evaluation.
 */
package app.lottery.filter;

import app.beltemex.BelteMexDrawing;
import app.beltemex.BelteMexTicket;
import app.brilelia.BrileLiaDrawing;
import app.brilelia.LottoPlay;
import app.brilelia.LottoTicket;
import app.games.cash4life.Cash4lifeDrawing;
import app.keno.KenoDrawing;
import app.keno.KenoTicket;
import app.calvoro.CalvoroDrawing;
import de.callavan.lotto.TestApp;
import lottery.euromillions.EuromillionsDrawing;
import lottery.megamillions.MegaMillionsDrawing;
import lottery.megamillions.MegaMillionsTicket;
import lottery.minilotto.MinilottoDrawing;
import lottery.powerball.PowerballDrawing;
import lottery.powerball.PowerballDrawings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.util.Arrays;
import java.util.List;

import static de.callavan.lotto.TestApp.play;
import static de.callavan.lotto.TestApp.ticket;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Evaluation of tickets against drawings, quick tips and drawing schedules of the nine lotteries. */
@RunWith(RobolectricTestRunner.class)
public class Lottery2Test {

    private Lotteries lotteries;

    @Before
    public void setUp() {
        TestApp.start();
        lotteries = Lotteries.getInstance();
        // Lotteries is a shared singleton, so drawings and ticket types left by an earlier test
        // are cleared here.
        for (Lottery2 lottery : lotteries.getLotteries()) {
            lottery.setDrawings(new Drawing[0]);
            lottery.setTicketTypes(new Ticket[0]);
        }
    }

    /**
     * Keeps the result order, on which every assertion of this class depends.
     */
    static long[] prizes(List<PlayResult> results) {
        long[] prizes = new long[results.size()];
        for (int i = 0; i < prizes.length; i++) {
            prizes[i] = results.get(i).getPrize();
        }
        return prizes;
    }

    /**
     * Varargs already build the array; this only keeps number lists short to write.
     */
    static int[] ints(int... values) {
        return values;
    }

    @Test
    public void brileLiaPlaysAndSideGames() {
        Lottery2 lotto = lotteries.getLotteryByInternalName("BrileLia");
        // 9 classes since 2013-05-03; Superzahl 7, GluecksSpirale number 1 (two digits) is 27
        BrileLiaDrawing drawing = new BrileLiaDrawing("20210102", "3,11,19,27,35,43", "0", "7",
                "9954327", "999327", "5,27,111,1111,11111,111111,222222,1111111,2222222",
                "0,2000000,1000000,500000,20000,5000,2000,1000,500", "", "");
        LottoTicket ticket = (LottoTicket) ticket(lotto, drawing.getDate(), 1, drawing.getDate().getDayOfWeek());
        ticket.setTicketNo(7654327);             // last digit 7 = Superzahl
        ticket.setSpiel77Sat(true);              // Spiel 77 on Saturday
        ticket.setSuper6Sat(true);              // Super 6 on Saturday
        ticket.setGluecksSpirale(true);               // GluecksSpirale
        play(ticket, null, ints(3, 11, 19, 27, 40, 41), null);          // 4 + SZ: class 5
        play(ticket, "VOLL7", ints(3, 11, 19, 27, 35, 40, 41), null);  // 5 of 7 + SZ

        // The results come in play order, then Spiel 77, Super 6 and GluecksSpirale: six entries
        // here.
        List<PlayResult> results = lotto.getWinningTips(drawing, ticket);

        // Voll 7 with 5 hits: 2 rows keep all 5 hits (class 3), 5 rows drop one (4 + SZ, class 5);
        // Spiel 77: 5 end digits = class 3; Super 6: 3 end digits = class 4; GS: 2 end digits
        assertArrayEquals(new long[]{20000, 2 * 1000000, 5 * 20000, 777700, 6600, 2500},
                prizes(results));
        assertTrue(results.get(1).isJackpot());
        assertFalse(results.get(0).isJackpot());

        // On a Wednesday the Spiel 77 / Super 6 flags of Saturday do not count, and there is no GS;
        // the single play reports its loss, the system play nothing
        BrileLiaDrawing wednesday = new BrileLiaDrawing("20210106", "1,2,3,4,5,6", "0", "7",
                "9954327", "999327", "0", "", "", "");
        assertArrayEquals(new long[]{0}, prizes(lotto.getWinningTips(wednesday, ticket)));
    }

    @Test
    public void brileLiaOldTypeWithZusatzzahlAndSystemRows() {
        Lottery2 lotto = lotteries.getLotteryByInternalName("BrileLia");
        // before 2013-05-03: 8 classes and a Zusatzzahl (7); Superzahl 0 is not the ticket's 1
        BrileLiaDrawing drawing = new BrileLiaDrawing("20120602", "1,2,3,4,5,6", "7", "0",
                "1111111", "111111", "0", "500000000,100000000,1000000,300000,5000,3000,1000,500", "", "");
        LottoTicket ticket = (LottoTicket) ticket(lotto, drawing.getDate(), 1, drawing.getDate().getDayOfWeek());
        ticket.setTicketNo(1234561);
        play(ticket, null, ints(1, 2, 3, 4, 5, 7), null);               // 5 + ZZ: class 3
        play(ticket, "VOLL7", ints(1, 2, 3, 4, 5, 7, 20), null);

        // Voll 7 with 5 hits and the ZZ: drop 20 -> 5+ZZ (3), drop 7 -> 5 (4), drop a hit -> 4+ZZ (5) x5
        assertArrayEquals(new long[]{1000000, 1000000, 300000, 5 * 5000},
                prizes(lotto.getWinningTips(drawing, ticket)));
    }

    /** A share of a system play with a jackpot beyond float's exact range keeps every cent. */
    @Test
    public void brileLiaSystemShareOfALargeJackpot() {
        Lottery2 lotto = lotteries.getLotteryByInternalName("BrileLia");
        // Class 1 pays 2469135782, beyond 2^24 = 16777216, the range in which a float holds every
        // whole number; halving must give exactly 1234567891.
        BrileLiaDrawing drawing = new BrileLiaDrawing("20210102", "3,11,19,27,35,43", "0", "7",
                "9954327", "999327", "0", "2469135782,0,1000000,0,0,0,0,0,0", "", "");
        LottoTicket ticket = (LottoTicket) ticket(lotto, drawing.getDate(), 1, drawing.getDate().getDayOfWeek());
        ticket.setTicketNo(7654327);
        // Seven numbers, six of them drawn: dropping 1 leaves 6 + SZ once, and dropping a drawn
        // number leaves 5 + SZ, in six ways.
        play(ticket, "VOLL7", ints(1, 3, 11, 19, 27, 35, 43), null);
        LottoPlay share = (LottoPlay) ticket.getPlays().get(0);
        // One of two shares: every amount is halved, e.g. 6 x 1000000 / 2 = 3000000.
        share.setTotalShares(2);     // one of two shares
        share.setSelectedShares(1);
        // 6 + SZ: class 1 once, class 3 six times, each halved
        assertArrayEquals(new long[]{1234567891L, 3000000L}, prizes(lotto.getWinningTips(drawing, ticket)));
    }

    @Test
    public void kenoWithStakeAndPlus5() {
        Lottery2 keno = lotteries.getLotteryByInternalName("Keno");
        long[] table = new long[36];
        table[29] = 200;   // type 5, 3 hits: 2 EUR per 1 EUR stake
        table[6] = 500;    // type 10, 0 hits: 5 EUR per 1 EUR stake
        StringBuilder prizes = new StringBuilder();
        // Keno's prize list is this table joined with commas, 36 entries.
        for (long p : table) {
            prizes.append(prizes.length() == 0 ? "" : ",").append(p);
        }
        KenoDrawing drawing = new KenoDrawing("20210102",
                "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20", "12345", prizes.toString(), "", "");
        KenoTicket ticket = (KenoTicket) ticket(keno, drawing.getDate(), 1, drawing.getDate().getDayOfWeek());
        ticket.setTicketNo(99345);     // Plus 5: 3 end digits -> class 3 (50 EUR)
        // The stake is in cents and table amounts are per 1 EUR, so the 3-hit type-5 win is 200 x
        // 500 / 100 = 1000.
        ticket.setStakePerPlay(500);     // stake 5 EUR
        play(ticket, null, ints(1, 2, 3, 30, 40), null);
        play(ticket, null, ints(41, 42, 43, 44, 45, 46, 47, 48, 49, 50), null);

        // Here the Plus 5 result comes first, ahead of the two plays; the second play has no hit
        // among the drawn 1 to 20, which type 10 pays.
        assertArrayEquals(new long[]{5000, 200 * 5, 500 * 5},
                prizes(keno.getWinningTips(drawing, ticket)));
    }

    @Test
    public void calvoroSystemAndEuromillions() {
        Lottery2 calvoro = lotteries.getLotteryByInternalName("Calvoro");
        CalvoroDrawing drawing = new CalvoroDrawing("20210108", "5,10,15,20,25", "3,7",
                "0,50000000,10000000,400000,20000,10000,5000,2000,1500,1200,1000,800", "", "");
        Ticket ticket = ticket(calvoro, drawing.getDate(), 1, drawing.getDate().getDayOfWeek());
        // 6 numbers (4 hits) with both Euro numbers: 2 rows 4+2 (class 4), 4 rows 3+2 (class 7)
        play(ticket, "VOLL6_2", ints(5, 10, 15, 20, 30, 40), ints(3, 7));
        List<PlayResult> results = calvoro.getWinningTips(drawing, ticket);
        assertArrayEquals(new long[]{2 * 400000, 4 * 5000}, prizes(results));
        // A description starts with the row count and the hit pattern.
        assertTrue(results.get(0).getDescription().startsWith("2x 4+2"));
        assertTrue(results.get(1).getDescription().startsWith("4x 3+2"));

        Lottery2 euromillions = lotteries.getLotteryByInternalName("Euromillions");
        EuromillionsDrawing em = new EuromillionsDrawing("20210105", "5,10,15,20,25", "3,7",
                "0,30000000,10000000,400000,20000,10000,5000,2000,1500,1200,1000,800,400", "", "");
        Ticket emTicket = ticket(euromillions, em.getDate(), 1, em.getDate().getDayOfWeek());
        play(emTicket, null, ints(5, 10, 15, 20, 25), ints(3, 12));   // 5+1: rank 2
        play(emTicket, null, ints(5, 10, 30, 40, 50), ints(1, 2));    // 2+0: rank 13
        play(emTicket, null, ints(1, 2, 3, 4, 6), ints(3, 7));        // 0+2: no win
        // A play without a win still gets an entry, 0, in its place.
        assertArrayEquals(new long[]{30000000, 400, 0}, prizes(euromillions.getWinningTips(em, emTicket)));
    }

    @Test
    public void americanLotteriesWithPowerPlayMegaplierAndCashBall() {
        Lottery2 powerball = lotteries.getLotteryByInternalName("Powerball");
        PowerballDrawing pb = new PowerballDrawing("20210103", "10,20,30,40,50", "5", "3",
                "0,100000000,5000000,10000,10000,700,700,400,400", "", "");
        PowerballDrawings pbTicket = (PowerballDrawings) ticket(powerball, pb.getDate(), 1, pb.getDate().getDayOfWeek());
        play(pbTicket, null, ints(1, 10, 20, 30, 40), ints(5));    // 4+PB: tier 3, x3
        play(pbTicket, null, ints(10, 20, 30, 40, 50), ints(6));   // 5: tier 2, Power Play at most x2
        play(pbTicket, null, ints(1, 2, 3, 4, 6), ints(5));        // PB only: tier 9, x3
        // With Power Play on, amounts are multiplied by the drawing's 3 but tier 2 only by 2:
        // 5000000 x 3, 100000000 x 2, 400 x 3.
        pbTicket.setPowerplayEnabled(true);
        assertArrayEquals(new long[]{15000000, 200000000, 1200}, prizes(powerball.getWinningTips(pb, pbTicket)));
        pbTicket.setPowerplayEnabled(false);
        // With it off, the base amounts of tiers 3, 2 and 9 apply.
        assertArrayEquals(new long[]{5000000, 100000000, 400}, prizes(powerball.getWinningTips(pb, pbTicket)));

        Lottery2 mega = lotteries.getLotteryByInternalName("Megamillions");
        MegaMillionsDrawing mm = new MegaMillionsDrawing("20210102", "10,20,30,40,50", "5", "4",
                "0,100000000,1000000,50000,20000,1000,1000,400,200", "", "");
        MegaMillionsTicket mmTicket = (MegaMillionsTicket) ticket(mega, mm.getDate(), 1, mm.getDate().getDayOfWeek());
        play(mmTicket, null, ints(10, 20, 30, 40, 50), ints(6));   // 5: tier 2
        play(mmTicket, null, ints(1, 2, 3, 4, 10), ints(5));       // 1+MB: tier 8
        // The Megaplier 4 applies to every tier here, tier 2 included: 100000000 x 4 and 400 x 4.
        mmTicket.setMegaplierEnabled(true);
        assertArrayEquals(new long[]{400000000, 1600}, prizes(mega.getWinningTips(mm, mmTicket)));

        Lottery2 cash4life = lotteries.getLotteryByInternalName("Cash4life");
        Cash4lifeDrawing c4l = new Cash4lifeDrawing("20210104", "10,20,30,40,50", "2",
                "100000,100000,250000,50000,10000,2500,1000,500,200", "", "");
        Ticket c4lTicket = ticket(cash4life, c4l.getDate(), 1, c4l.getDate().getDayOfWeek());
        play(c4lTicket, null, ints(1, 2, 3, 10, 20), ints(2));     // 2+CB: tier 7
        play(c4lTicket, null, ints(1, 2, 3, 4, 10), ints(2));      // 1+CB: tier 9
        play(c4lTicket, null, ints(1, 2, 3, 4, 10), ints(1));      // 1: no win
        // The last play, one number without the Cash Ball, still gets a 0 entry.
        assertArrayEquals(new long[]{1000, 200, 0}, prizes(cash4life.getWinningTips(c4l, c4lTicket)));
    }

    @Test
    public void minilottoSystemPlayExpands() {
        Lottery2 minilotto = lotteries.getLotteryByInternalName("Minilotto");
        MinilottoDrawing drawing = new MinilottoDrawing("20210104", "1,2,3,4,5", "20000000,15000,2000", "", "");
        Ticket ticket = ticket(minilotto, drawing.getDate(), 1, drawing.getDate().getDayOfWeek());
        // 6 numbers, 4 hits: 2 rows with 4 hits (tier 2), 4 rows with 3 hits (tier 3)
        play(ticket, "VOLL6", ints(1, 2, 3, 4, 10, 20), null);
        // The six rows of five give two entries: 2 x 15000 and 4 x 2000.
        assertArrayEquals(new long[]{2 * 15000, 4 * 2000}, prizes(minilotto.getWinningTips(drawing, ticket)));
    }

    @Test
    public void beltemexRanksAndShare() {
        Lottery2 beltemex = lotteries.getLotteryByInternalName("Beltemex");
        Long[] table = new Long[17];
        // All zeros, so the amounts expected below do not come from this table.
        Arrays.fill(table, 0L);
        BelteMexDrawing drawing = new BelteMexDrawing(LocalDate.of(2020, 12, 22), 12345, 67890, 24680,
                new Integer[]{11111, 22222}, new Integer[]{33333}, new Integer[]{55555}, table, true);
        // 10 % share of: first three digits of the second prize (rank 10), neighbour of the first
        // prize (rank 6), last digit of the first prize (rank 16), the first prize (rank 1 only)
        int[] numbers = {67811, 12346, 99995, 12345};
        // Full amounts before the share; each ticket must get a single result of a tenth, e.g.
        // 2000000 / 10 = 200000 for the neighbour.
        long[] expected = {100000, 2000000, 20000, 400000000};
        for (int i = 0; i < numbers.length; i++) {
            // A new ticket for each number, so each case yields exactly one result.
            BelteMexTicket ticket = (BelteMexTicket) ticket(beltemex, drawing.getDate(), 1);
            ticket.setTicketNo(numbers[i]);
            ticket.setShareDivisor(10);
            assertArrayEquals("ticket " + numbers[i], new long[]{expected[i] / 10},
                    prizes(beltemex.getWinningTips(drawing, ticket)));
        }

        // while it is drawn only one rank-4 number is known: the last digit of the first prize wins
        BelteMexDrawing live = new BelteMexDrawing(drawing.getDate(), 12345, null, null,
                new Integer[]{11111}, new Integer[0], new Integer[0], table, false);
        BelteMexTicket ticket = (BelteMexTicket) ticket(beltemex, live.getDate(), 1);
        ticket.setTicketNo(99995);
        ticket.setShareDivisor(10);
        // With the second and third prizes null, only the last-digit rank pays: 20000 / 10 = 2000.
        assertArrayEquals(new long[]{2000}, prizes(beltemex.getWinningTips(live, ticket)));
    }

    @Test
    public void quickTipsStayInTheNumberRanges() {
        for (Lottery2 lottery : lotteries.getLotteries()) {
            if (lottery.getWeekdays().length == 0) {
                continue;   // Beltemex has no numbers to pick
            }
            // Tips start at the upcoming drawing, which the ticket must keep as its first
            // participation.
            LocalDate first = lottery.getUpcomingDrawingDate();
            Ticket ticket = lottery.generateTips("quick", 30, first, "LottoLand");
            assertEquals(30, ticket.getPlays().size());
            assertEquals(first, ticket.getFirstParticipation());
            for (Play play : ticket.getPlays()) {
                // Each play must hold exactly its play type's pool of numbers, all within 1 to
                // max.
                checkNumbers(lottery, play.getPrimNumbers(), play.getPlayType().getPrimPool(), lottery.getMainNumberMax());
                int secPool = play.getPlayType().getSecPool();
                // A pool of 0 means the play type has no secondary numbers, and the array must
                // then be null.
                if (secPool > 0) {
                    checkNumbers(lottery, play.getSecNumbers(), secPool, lottery.getSecondaryNumberMax());
                } else {
                    assertNull(play.getSecNumbers());
                }
            }
            if (ticket instanceof LottoTicket) {
                assertTrue(ticket.getTicketNo() >= 1 && ticket.getTicketNo() <= 9999998);
            }
        }
    }

    /**
     * Checks count, range and strictly rising order; strictly rising also rules out duplicates.
     */
    private static void checkNumbers(Lottery2 lottery, int[] numbers, int count, int max) {
        assertEquals(lottery.getCode(), count, numbers.length);
        for (int i = 0; i < numbers.length; i++) {
            assertTrue(lottery.getCode() + " " + Arrays.toString(numbers), numbers[i] >= 1 && numbers[i] <= max);
            assertTrue(lottery.getCode() + " " + Arrays.toString(numbers), i == 0 || numbers[i] > numbers[i - 1]);
        }
    }

    @Test
    public void followingAndPrecedingDrawings() {
        Lottery2 lotto = lotteries.getLotteryByInternalName("BrileLia");
        LocalDate saturday = LocalDate.of(2021, 1, 2);
        // From a Saturday the next BrileLia drawing is the Wednesday four days on, and from that
        // Wednesday the next Saturday.
        assertEquals(LocalDate.of(2021, 1, 6), lotto.getFollowingDrawing(saturday));
        assertEquals(LocalDate.of(2021, 1, 9), lotto.getFollowingDrawing(LocalDate.of(2021, 1, 6)));
        assertEquals(LocalDate.of(2020, 12, 30), lotto.getPrecedingDrawing(saturday));
        assertEquals(saturday, lotto.getPrecedingDrawing(LocalDate.of(2021, 1, 6)));
        try {
            lotto.getFollowingDrawing(LocalDate.of(2021, 1, 4));   // a Monday
            fail();
        } catch (LotteryException expected) {
        }
        // one drawing a week, seven a week, once a year
        Lottery2 calvoro = lotteries.getLotteryByInternalName("Calvoro");
        // Calvoro draws weekly, so both neighbours are seven days away.
        assertEquals(LocalDate.of(2021, 1, 15), calvoro.getFollowingDrawing(LocalDate.of(2021, 1, 8)));
        assertEquals(LocalDate.of(2021, 1, 1), calvoro.getPrecedingDrawing(LocalDate.of(2021, 1, 8)));
        Lottery2 powerball = lotteries.getLotteryByInternalName("Powerball");
        assertEquals(LocalDate.of(2021, 1, 7), powerball.getFollowingDrawing(LocalDate.of(2021, 1, 3)));
        assertEquals(LocalDate.of(2021, 1, 3), powerball.getPrecedingDrawing(LocalDate.of(2021, 1, 7)));
        Lottery2 keno = lotteries.getLotteryByInternalName("Keno");
        // Keno's daily drawings carry on across a year end.
        assertEquals(LocalDate.of(2021, 1, 1), keno.getFollowingDrawing(LocalDate.of(2020, 12, 31)));
        Lottery2 beltemex = lotteries.getLotteryByInternalName("Beltemex");
        // Beltemex's next drawing is the same day a year later.
        assertEquals(LocalDate.of(2021, 12, 22), beltemex.getFollowingDrawing(LocalDate.of(2020, 12, 22)));

        // the next (latest started) and the upcoming drawing are neighbours, around today
        LocalDate today = ZoneTimeUtil.getToday();
        for (Lottery2 lottery : lotteries.getLotteries()) {
            if (lottery.getWeekdays().length == 0) {
                continue;
            }
            LocalDate next = lottery.getLatestDrawingDate();
            LocalDate upcoming = lottery.getUpcomingDrawingDate();
            assertTrue(lottery.getCode(), lottery.isDrawingDate(next) && lottery.isDrawingDate(upcoming));
            // As upcoming must be the drawing after next, the two never fall on one date: on a
            // drawing day only one of them can be today.
            assertFalse(lottery.getCode(), next.isAfter(today) || upcoming.isBefore(today));
            assertEquals(lottery.getCode(), upcoming, lottery.getFollowingDrawing(next));
        }
        // Beltemex is skipped in the loop above, so its upcoming date is checked here by month and
        // day, and it must fall within a year from today.
        LocalDate elGordo = beltemex.getUpcomingDrawingDate();
        assertEquals(12, elGordo.getMonthValue());
        assertEquals(22, elGordo.getDayOfMonth());
        assertFalse(elGordo.isBefore(today) || elGordo.isAfter(today.plusYears(1)));
    }

    @Test
    public void deadlines() {
        Lottery2 lotto = lotteries.getLotteryByInternalName("BrileLia");
        LocalDate saturday = LocalDate.of(2021, 1, 2);
        LocalDate wednesday = LocalDate.of(2021, 1, 6);
        assertEquals(LocalTime.of(19, 25), lotto.getDrawingTime(saturday));
        assertEquals(LocalTime.of(18, 25), lotto.getDrawingTime(wednesday));
        // vendor deadline 19:00 / 18:00, 15 minutes before it by default
        assertEquals(LocalTime.of(18, 45), lotto.getDeadlineInfo(saturday));
        assertEquals(LocalTime.of(17, 45), lotto.getDeadlineInfo(wednesday));

        // a special deadline counts for its own date only; an unreadable one is ignored
        lotto.setSpecialDeadlineDate("02.01.2021, 17:30");
        lotto.setSpecialDeadlineDate("2021-01-09 17:30");
        assertEquals(LocalTime.of(17, 15), lotto.getDeadlineInfo(saturday));
        assertEquals(LocalTime.of(18, 45), lotto.getDeadlineInfo(LocalDate.of(2021, 1, 9)));

        // Powerball is drawn at 23:00 New York time: 05:00 CET, 04:00 while only the US has summer time
        Lottery2 powerball = lotteries.getLotteryByInternalName("Powerball");
        assertEquals(LocalTime.of(5, 0), powerball.getDrawingTime(LocalDate.of(2021, 1, 3)));
        assertEquals(LocalTime.of(4, 0), powerball.getDrawingTime(LocalDate.of(2021, 3, 21)));
        assertEquals(LocalTime.of(5, 0), powerball.getDrawingTime(LocalDate.of(2021, 7, 4)));
        assertEquals(LocalTime.of(4, 0), powerball.getDrawingTime(LocalDate.of(2021, 11, 4)));
        // The deadline is 1 h 15 min before the drawing time in both seasons: 04:00 gives 02:45
        // and 05:00 gives 03:45.
        assertEquals(LocalTime.of(2, 45), powerball.getDeadlineInfo(LocalDate.of(2021, 3, 21)));
        assertEquals(LocalTime.of(3, 45), powerball.getDeadlineInfo(LocalDate.of(2021, 7, 4)));
    }
}
