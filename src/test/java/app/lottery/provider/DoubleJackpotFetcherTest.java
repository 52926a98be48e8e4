package app.lottery.provider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;

import app.lottery.filter.Lotteries;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import static org.junit.Assert.assertTrue;

/** The double jackpot check asks the vendor's next drawing (stubs/server/data/api/client/v1/drawings). */
@RunWith(RobolectricTestRunner.class)
public class DoubleJackpotFetcherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Object server;

	@Before
	public void setUp() throws Exception {
		Prefs.setInstance(null);
		AppUtils.initLibraries(RuntimeEnvironment.getApplication());
		server = Class.forName("StubServer").getConstructor(int.class, Path.class, Path.class)
				.newInstance(0, Paths.get("stubs/server/data"), tmp.getRoot().toPath());
		int port = (Integer) server.getClass().getMethod("start").invoke(server);
		Prefs.getInstance().putString("lottolandDrawingsRequestUrl",
				"http://127.0.0.1:" + port + "/api/client/v1/drawings?lottery=%s&next=1&last=0");
	}

	@After
	public void tearDown() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	@Test
	public void nextDrawingAllowsDoubleJackpot() throws Exception {
		DoubleJackpotFetcher.DrawingInfo info = new DoubleJackpotFetcher()
				.fetchDoubleJackpotInfo(Lotteries.getInstance().getLotteryByInternalName("BrileLia"));
		assertTrue(info.doubleJackpotAllowed);
	}
}
