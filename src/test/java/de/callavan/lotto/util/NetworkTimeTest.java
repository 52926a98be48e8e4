/*
 * Points the SNTP host setting at the local test server and resets NetworkTime's cached instance
 * by reflection, so the setting is read afresh. It then checks that a sync succeeds, records the
 * host it used, and yields a clock within two seconds of the system's.
 */
package de.callavan.lotto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.callavan.lotto.TestApp;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network time from the SNTP hosts of sntpHostsList; the stand-in server answers on 127.0.0.1:123. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {

    @Rule
    public TestApp.Server server = new TestApp.Server();

    @Test
    public void syncsWithTheTimeServerOfTheSetting() throws Exception {
        TestApp.start();
        server.start(Paths.get("stubs/server/data"));
        Prefs.getInstance().putString("sntpHostsList", "127.0.0.1");
        // a fresh process: NetworkTime reads the setting when it is first asked
        Field instance = NetworkTime.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        NetworkTime.sync();
        NetworkTime time = NetworkTime.getInstance();
        // The test polls isSynced every 50 ms, at most 100 times (about 5 s), because the answer
        // may arrive after sync returns.
        for (int i = 0; i < 100 && !time.isSynced(); i++) Thread.sleep(50);
        assertTrue("no answer from 127.0.0.1:123 (the stand-in binds it as root)", time.isSynced());
        assertEquals("127.0.0.1", Prefs.getInstance().getString("sntpLastAccessedHost", null));
        // the time server's clock is this machine's
        assertEquals(System.currentTimeMillis(), time.getNowMillis(), 2000);
    }
}
