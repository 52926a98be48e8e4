/*
 * Checks that ZoneTimeUtil reports the lottery's CET time and converts it into the device's zone.
 * The default JVM zone is switched to New York for each test and restored afterwards, so other
 * tests still see the zone they started with.
 */
package app.lottery.filter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Times between the lottery's zone (CET) and the device's zone, here New York. */
public class ZoneTimeUtilTest {

    private TimeZone deviceZone;

    @Before
    public void setUp() {
        deviceZone = TimeZone.getDefault();
        // ZoneTimeUtil reads the device zone from the JVM default, so changing the default is
        // enough to simulate a device.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void lotteryTimeAndDeviceTime() {
        Duration gap = Duration.between(LocalDateTime.now(ZoneId.of("CET")), ZoneTimeUtil.getNow());
        // The two clock reads happen at slightly different moments, so a few seconds of tolerance
        // are allowed.
        assertTrue(gap.abs().getSeconds() < 5);
        assertEquals(LocalDate.now(ZoneId.of("CET")), ZoneTimeUtil.getToday());

        // 20:00 in Germany is 14:00 in New York, 15:00 while only the US has summer time
        assertEquals(LocalDateTime.of(2021, 1, 15, 14, 0),
                ZoneTimeUtil.toDeviceZone(LocalDateTime.of(2021, 1, 15, 20, 0)));
        assertEquals(LocalDateTime.of(2021, 3, 20, 15, 0),
                ZoneTimeUtil.toDeviceZone(LocalDateTime.of(2021, 3, 20, 20, 0)));
        // Once both zones are on summer time, the gap is six hours again.
        assertEquals(LocalDateTime.of(2021, 7, 1, 14, 0),
                ZoneTimeUtil.toDeviceZone(LocalDateTime.of(2021, 7, 1, 20, 0)));
    }
}
