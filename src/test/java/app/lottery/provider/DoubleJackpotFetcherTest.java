/*
 * Checks whether the next drawing of a lottery permits a double jackpot. A local test server
 * started by the rule serves files from stubs/server/data, and the drawings URL preference is
 * pointed at it, so DoubleJackpotFetcher reads those files instead of the network.
 */
package app.lottery.provider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import app.lottery.filter.Lotteries;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.Prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The double jackpot check asks the vendor for the lottery's next drawing; the stand-in answers from
 * its file of that lottery (stubs/server/data/api/client/v1/drawings), or without a drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubleJackpotFetcherTest {

	@Rule
	public TestApp.Server server = new TestApp.Server();

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		// The server picks the port, so the URL has to be built after it starts.
		int port = server.start(Paths.get("stubs/server/data"));
		// %s receives the lottery's name; next=1 and last=0 ask for the coming drawing only.
		Prefs.getInstance().putString("lottolandDrawingsRequestUrl",
				"http://127.0.0.1:" + port + "/api/client/v1/drawings?lottery=%s&next=1&last=0");
	}

	/**
	 * Each call creates a new fetcher, so no result is carried over from one lottery to the next.
	 */
	private static boolean allowed(String lottery) throws Exception {
		return new DoubleJackpotFetcher().fetchDoubleJackpotInfo(Lotteries.getInstance().getLotteryByInternalName(lottery))
				.doubleJackpotAllowed;
	}

	@Test
	public void nextDrawingTellsWhetherDoubleJackpotIsAllowed() throws Exception {
		// 6 of 49's next drawing allows it, Euromillions' does not
		assertTrue(allowed("BrileLia"));
		assertFalse(allowed("Euromillions"));
		// no next drawing (the stand-in holds none for Powerball): not allowed
		assertFalse(allowed("Powerball"));
	}
}
