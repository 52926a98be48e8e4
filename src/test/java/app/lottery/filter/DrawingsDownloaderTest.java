/*
 * Feeds single drawings-file lines and pushed JSON drawings to each lottery's DrawingsDownloader
 * and checks the Drawing objects it builds. A file line is a row of underscore-separated parts
 * that starts with an update time and a yyyyMMdd date and ends in "#"; the parts between depend on
 * the lottery. The parse helper also checks the stop rule: a line is taken only if its update time
 * is newer than the given last update, and lastUpdateTime then holds that line's time. Malformed
 * lines must fail with an exception and add nothing.
 */
package app.lottery.filter;

import app.beltemex.BelteMexDrawing;
import app.brilelia.BrileLiaDrawing;
import app.keno.KenoDrawing;
import de.callavan.lotto.TestApp;
import lottery.megamillions.MegaMillionsDrawing;
import lottery.powerball.PowerballDrawing;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Drawings file lines and pushed drawings. */
@RunWith(RobolectricTestRunner.class)
public class DrawingsDownloaderTest {

    /**
     * Nine entries each, matching the nine prize classes of the lotteries that use them.
     */
    private static final String WINNERS9 = "1,2,3,4,5,6,7,8,9";
    private static final String PRIZES9 = "0,100000000,5000000,10000,10000,700,700,400,400";

    private Lotteries lotteries;

    @Before
    public void setUp() {
        TestApp.start();
        lotteries = Lotteries.getInstance();
    }

    /**
     * Joins count copies with commas, e.g. repeat("100", 3) gives "100,100,100"; used to build
     * prize and winner lists of a given length.
     */
    private static String repeat(String value, int count) {
        String[] values = new String[count];
        Arrays.fill(values, value);
        return String.join(",", values);
    }

    private Drawing parse(String code, String line) {
        DrawingsDownloader loader = lotteries.getLotteryByInternalName(code).getDrawingsLoader();
        List<Drawing> drawings = new ArrayList<>();
        // 100 is older than the update time of every test line, so the line must be accepted and
        // exactly one drawing added.
        assertTrue(code, loader.parseLine(line, 100L, drawings));
        assertEquals(code, 1, drawings.size());
        // The update time is the part before the first underscore, and after an accepted line the
        // loader keeps it as lastUpdateTime.
        assertEquals(code, Long.parseLong(line.substring(0, line.indexOf('_'))), loader.lastUpdateTime);
        // a line not newer than the last update stops the reading
        assertFalse(code, loader.parseLine(line, Long.MAX_VALUE, drawings));
        // The rejected line leaves the list at one drawing.
        assertEquals(1, drawings.size());
        return drawings.get(0);
    }

    /**
     * The jackpot is given in the units of getNextJackpot; file lines give it in millions, e.g.
     * "_12_#" yields 12000000.
     */
    private static void check(Drawing drawing, String date, int[] prim, int[] sec, int prizeCount, int jackpot) {
        String what = drawing.getLottery().getCode();
        // Dates are compared after DateUtil.parseDate, so the yyyyMMdd strings here match a line's
        // date part.
        assertEquals(what, DateUtil.parseDate(date), drawing.getDate());
        assertArrayEquals(what, prim, drawing.getPrimaryNumbers());
        assertArrayEquals(what, sec, drawing.getSecondaryNumbers());
        assertEquals(what, prizeCount, drawing.getPrizes().length);
        assertEquals(what, jackpot, drawing.getNextJackpot());
    }

    @Test
    public void drawingsFileLineOfEachLottery() {
        // Parts after the date: six numbers, a Zusatzzahl of 0, the Superzahl 7, the Spiel 77 and
        // Super 6 digits, nine GluecksSpirale numbers, nine prizes, a part "x", nine winner counts
        // and the jackpot in millions.
        BrileLiaDrawing lotto = (BrileLiaDrawing) parse("BrileLia", "1609700000000_20210102_3,11,19,27,35,43_0_7_9954327_999327_"
                + "5,27,111,1111,11111,111111,222222,1111111,2222222_0,2000000,1000000,500000,20000,5000,2000,1000,500_x_"
                + WINNERS9 + "_12_#");
        // The secondary number [7] comes from the Superzahl part here; in the older line below,
        // [7] comes from the Zusatzzahl part instead.
        check(lotto, "20210102", new int[]{3, 11, 19, 27, 35, 43}, new int[]{7}, 9, 12000000);
        assertEquals("9954327", lotto.getSpiel77String());
        assertEquals("999327", lotto.getSuper6String());
        assertArrayEquals(new int[]{5, 27, 111, 1111, 11111, 111111, 222222, 1111111, 2222222},
                lotto.getGluecksSpiraleNumbers());
        // Index 4 is the fifth prize, 20000 in the list above.
        assertEquals(20000, lotto.getPrizes()[4]);
        assertEquals(9, lotto.getWinnerCounts()[8]);
        // before 3 May 2013: 8 classes and a Zusatzzahl, winners and jackpot may be left out
        BrileLiaDrawing old = (BrileLiaDrawing) parse("BrileLia", "1300000000000_20120602_1,2,3,4,5,6_7_0_1111111_111111_0_"
                + "1,2,3,4,5,6,7,8_x_#");
        // With eight prizes given and no winners or jackpot, the drawing has 8 classes and a
        // jackpot of 0.
        check(old, "20120602", new int[]{1, 2, 3, 4, 5, 6}, new int[]{7}, 8, 0);
        assertEquals(7, old.getZusatzzahl());

        // Keno parts: twenty numbers, the Plus 5 number, 36 prizes, 36 winner counts, a jackpot
        // and a deadline text.
        KenoDrawing keno = (KenoDrawing) parse("Keno", "1609700000001_20210102_"
                + "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20_345_" + repeat("100", 36) + "_" + repeat("2", 36)
                + "_0_02.01.2021, 18:30_#");
        check(keno, "20210102", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
                null, 36, 0);
        // The Plus 5 number 345 is padded with zeros to five digits.
        assertEquals("00345", keno.getPlus5Text());
        // The line's deadline text becomes Keno's special deadline for that drawing's date, 18:30.
        assertEquals(LocalTime.of(18, 30), lotteries.getLotteryByInternalName("Keno").getSpecialDeadline(LocalDate.of(2021, 1, 2)));

        // Calvoro and Euromillions lines carry two secondary numbers and 12 or 13 prize classes; a
        // jackpot part of 90 becomes 90000000.
        check(parse("Calvoro", "1609700000002_20210108_5,10,15,20,25_3,7_" + repeat("300", 12) + "_" + repeat("4", 12) + "_90_#"),
                "20210108", new int[]{5, 10, 15, 20, 25}, new int[]{3, 7}, 12, 90000000);
        Drawing em = parse("Euromillions", "1609700000003_20210105_5,10,15,20,25_3,12_" + repeat("500", 13) + "_" + repeat("6", 13) + "_17_#");
        check(em, "20210105", new int[]{5, 10, 15, 20, 25}, new int[]{3, 12}, 13, 17000000);
        assertEquals(500, em.getPrizes()[12]);
        assertEquals(6, em.getWinnerCounts()[12]);

        // The part after the secondary number is the Power Play multiplier, 3.
        PowerballDrawing pb = (PowerballDrawing) parse("Powerball", "1609700000004_20210103_10,20,30,40,50_5_3_" + PRIZES9 + "_" + WINNERS9 + "_150_#");
        check(pb, "20210103", new int[]{10, 20, 30, 40, 50}, new int[]{5}, 9, 150000000);
        assertEquals(3, pb.getPowerPlay());
        assertEquals(400, pb.getPrizes()[8]);
        assertEquals(9, pb.getWinnerCounts()[8]);
        // The Megaplier, 4, sits in the same place.
        MegaMillionsDrawing mm = (MegaMillionsDrawing) parse("Megamillions", "1609700000005_20210102_10,20,30,40,70_25_4_" + PRIZES9 + "_" + WINNERS9 + "_200_#");
        check(mm, "20210102", new int[]{10, 20, 30, 40, 70}, new int[]{25}, 9, 200000000);
        assertEquals(4, mm.getMegaplier());

        // Minilotto has no secondary part, so its secondary numbers are null; it has three prize
        // classes.
        Drawing mini = parse("Minilotto", "1609700000006_20210104_1,2,3,4,42_20000000,15000,2000_1,10,100_0_#");
        // Minilotto's jackpot is the fixed one of the settings, not the file's
        check(mini, "20210104", new int[]{1, 2, 3, 4, 42}, null, 3, LotterySettings.getMinilottoJackpot());
        assertEquals(2000, mini.getPrizes()[2]);
        // This code is Cash4life; the download test uses Cash4lifeDaily.
        Drawing c4l = parse("Cash4life", "1609700000007_20210104_10,20,30,40,60_4_" + PRIZES9 + "_" + WINNERS9 + "_0_#");
        check(c4l, "20210104", new int[]{10, 20, 30, 40, 60}, new int[]{4}, 9, 0);

        // Beltemex parts: a flag 1, the first three prizes where -1 leaves the third one null,
        // rank-4 numbers, rank-5 numbers, 17 prizes and the Pedrea numbers.
        BelteMexDrawing gordo = (BelteMexDrawing) parse("Beltemex", "1609700000008_20201222_1_12345,67890,-1_11111,22222_33333_"
                + repeat("100", 17) + "_55555,55556_#");
        assertEquals(LocalDate.of(2020, 12, 22), gordo.getDate());
        assertEquals(Integer.valueOf(67890), gordo.getSecondNo());
        assertNull(gordo.getThirdNo());
        assertArrayEquals(new Integer[]{11111, 22222}, gordo.getRank4Nos());
        assertArrayEquals(new Integer[]{55555, 55556}, gordo.getPedreaNos());
        assertTrue(gordo.isFlag());
        assertEquals(17, gordo.getPrizes().length);
    }

    @Test
    public void pushedDrawing() throws Exception {
        // One JSON object carries the extras of every lottery, and each downloader picks its own
        // keys from it.
        JSONObject push = new JSONObject().put("updLottoSpiel77", "9954327").put("updLottoSuper_6", "999327")
                .put("updLottoGluecksSpirale", "0").put("updKenoPlus5", "12345")
                .put("updPowerballPowerplay", "2").put("updMegamillionsMegaplier", "5");
        // The arguments after the JSON are date, primary numbers, secondary numbers, prizes,
        // winners and jackpot; BrileLia still ends up with 9 prize classes from a prize list of
        // "0".
        BrileLiaDrawing lotto = (BrileLiaDrawing) lotteries.getLotteryByInternalName("BrileLia").getDrawingsLoader()
                .parseDrawing(push, "20210102", "3,11,19,27,35,43", "7", "0", "", "12");
        check(lotto, "20210102", new int[]{3, 11, 19, 27, 35, 43}, new int[]{7}, 9, 12000000);
        assertEquals("9954327", lotto.getSpiel77String());
        KenoDrawing keno = (KenoDrawing) lotteries.getLotteryByInternalName("Keno").getDrawingsLoader()
                .parseDrawing(push, "20210102", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20", "", "", "", "");
        assertEquals("12345", keno.getPlus5Text());
        // The Power Play, 2, comes from the JSON key, because these arguments have no part for it.
        PowerballDrawing pb = (PowerballDrawing) lotteries.getLotteryByInternalName("Powerball").getDrawingsLoader()
                .parseDrawing(push, "20210103", "10,20,30,40,50", "5", PRIZES9, WINNERS9, "150");
        check(pb, "20210103", new int[]{10, 20, 30, 40, 50}, new int[]{5}, 9, 150000000);
        assertEquals(2, pb.getPowerPlay());
        assertEquals(9, pb.getWinnerCounts()[8]);
        // An empty jackpot string is accepted here too.
        MegaMillionsDrawing mm = (MegaMillionsDrawing) lotteries.getLotteryByInternalName("Megamillions").getDrawingsLoader()
                .parseDrawing(push, "20210102", "10,20,30,40,50", "5", PRIZES9, WINNERS9, "");
        assertEquals(5, mm.getMegaplier());
        check(lotteries.getLotteryByInternalName("Calvoro").getDrawingsLoader()
                        .parseDrawing(push, "20210108", "5,10,15,20,25", "3,7", repeat("300", 12), repeat("4", 12), "90"),
                "20210108", new int[]{5, 10, 15, 20, 25}, new int[]{3, 7}, 12, 90000000);
    }

    @Test
    public void malformedLines() {
        DrawingsDownloader loader = lotteries.getLotteryByInternalName("BrileLia").getDrawingsLoader();
        // The base line; each entry below changes one thing in it.
        String good = "1609700000000_20210102_3,11,19,27,35,43_0_7_9954327_999327_0_0_x_#";
        String[] bad = {
                good.substring(0, good.length() - 2),                    // no closing #
                good.replace("1609700000000", "16097x"),                 // update time not numeric
                good.replace("3,11,19,27,35,43", "3,11,19,27,43,35"),    // numbers not rising
                good.replace("3,11,19,27,35,43", "3,11,19,27,35,50"),    // number above 49
                good.replace("_0_x_#", "_1,2,3_x_#"),                    // 3 prizes instead of 9
                "1609700000000_20210102_#"};                             // too few parts
        for (String line : bad) {
            List<Drawing> drawings = new ArrayList<>();
            try {
                // A last update of 0 makes every line new enough, so each failure comes from the
                // line's content, not from the stop rule.
                loader.parseLine(line, 0L, drawings);
                fail(line);
            } catch (Exception expected) {
                // NumberFormatException is an IllegalArgumentException, so a failed number parse
                // also passes; other failures must carry the downloader's "parseLine() failed"
                // message.
                assertTrue(expected instanceof IllegalArgumentException || expected.getMessage().startsWith("parseLine() failed"));
            }
            // A failing line must add nothing to the list.
            assertTrue(drawings.isEmpty());
        }
    }
}
