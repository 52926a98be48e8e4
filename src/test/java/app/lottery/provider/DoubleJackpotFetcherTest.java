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

import static org.junit.Assert.assertTrue;

/** The double jackpot check asks the vendor's next drawing (stubs/server/data/api/client/v1/drawings). */
@RunWith(RobolectricTestRunner.class)
public class DoubleJackpotFetcherTest {

	@Rule
	public TestApp.Server server = new TestApp.Server();

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		int port = server.start(Paths.get("stubs/server/data"));
		Prefs.getInstance().putString("lottolandDrawingsRequestUrl",
				"http://127.0.0.1:" + port + "/api/client/v1/drawings?lottery=%s&next=1&last=0");
	}

	@Test
	public void nextDrawingAllowsDoubleJackpot() throws Exception {
		DoubleJackpotFetcher.DrawingInfo info = new DoubleJackpotFetcher()
				.fetchDoubleJackpotInfo(Lotteries.getInstance().getLotteryByInternalName("BrileLia"));
		assertTrue(info.doubleJackpotAllowed);
	}
}
