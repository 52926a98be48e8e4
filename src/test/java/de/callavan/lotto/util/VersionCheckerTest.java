/*
 * Launches the app twice against the local test server and checks which upgrade effects show in
 * the preferences. The first launch has no stored version code; before the second, the code is set
 * back to 100. AsyncTasks run inline, so each launch finishes its work before the assertions.
 */
package de.callavan.lotto.util;

import android.app.Application;
import android.content.Intent;

import de.callavan.lotto.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The manifest's version at the Jackpots tab's first start (VersionChecker.handleVersionUpgrade):
 * a new install stores it and runs no upgrade step; an install over an older one runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

	@Rule
	public final TestApp.Server server = new TestApp.Server();

	@Test
	public void upgradeStepsRunOnlyOverAnOlderVersion() throws Exception {
		Application app = TestApp.startWithStorage();
		// Runs every AsyncTask on the calling thread, so the version handling is done when launch
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String url = "http://127.0.0.1:" + server.start(Paths.get("stubs/server/data"));
		Prefs prefs = Prefs.getInstance();
		TestApp.serverPreferences(url).forEach(prefs::putString);
		// what an earlier version leaves: Powerball's update check cancelled, Cash4life shown
		prefs.putBoolean("noUptodateCheckFor_Powerball", true);
		prefs.putBoolean("lotteryDisplayed_Cash4life_FRIDAY", true);

		TestApp.launch(new Intent(Intent.ACTION_MAIN));
		assertEquals("1.10", AppUtils.getVersionName(app));
		assertEquals(110, prefs.getInt("currentVersionCode", 0));
		// On a first install, the stored code becomes 110 and the earlier flags stay as they were.
		assertTrue(prefs.getBoolean("noUptodateCheckFor_Powerball", false));
		// The default is false, so a missing key passes: no upgrade step ran.
		assertFalse(prefs.getBoolean("lotteryDisplayed_Cash4lifeDaily", false));

		prefs.putInt("currentVersionCode", 100);
		TestApp.launch(new Intent(Intent.ACTION_MAIN));
		// With a stored 100 below 110, the upgrade steps run and the stored code is raised to 110.
		assertEquals(110, prefs.getInt("currentVersionCode", 0));
		// The default is true, so only a stored false passes: the step must write false, not
		// merely leave the key alone.
		assertFalse(prefs.getBoolean("noUptodateCheckFor_Powerball", true));
		// The Cash4lifeDaily key is now set, with the Friday key stored earlier in place.
		assertTrue(prefs.getBoolean("lotteryDisplayed_Cash4lifeDaily", false));
	}
}
