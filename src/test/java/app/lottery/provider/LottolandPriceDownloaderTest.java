/*
 * Checks that LottolandPriceDownloader fetches a lottery's price list only when its version
 * changes and only once a day. setUp writes a historical-prices file, points both price URLs at a
 * local test server and allows online delivery only for Calvoro and Euromillions. priceList writes
 * a server file, and storedLinePrice reads back what the downloader stored through
 * PriceCalculator.
 */
package app.lottery.provider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.Prefs;

import static org.junit.Assert.assertEquals;

/** The vendor's price lists, kept on the phone, are fetched again when their version changes. */
@RunWith(RobolectricTestRunner.class)
public class LottolandPriceDownloaderTest {

	@Rule
	public TestApp.Server server = new TestApp.Server();

	private Path data;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		data = server.newFolder("data").toPath();
		Files.createDirectories(data.resolve("lotto"));
		// An empty historical list is served so the downloader's request for it succeeds without
		// adding any prices.
		Files.write(data.resolve("lotto/historical_prices_v1.txt"), "{\"lotteries\":[]}".getBytes(StandardCharsets.UTF_8));
		int port = server.start(data);
		Prefs prefs = Prefs.getInstance();
		prefs.putString("lottolandPricelistUrl", "http://127.0.0.1:" + port + "/api/lotteries/");
		prefs.putString("historicalPricesUrl", "http://127.0.0.1:" + port + "/lotto/");
		// only Calvoro and Euromillions are sold online here
		for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
			prefs.putBoolean("supportsOnlineDelivery_" + lottery.getCode(),
					lottery.getCode().equals("Calvoro") || lottery.getCode().equals("Euromillions"));
		}
	}

	/**
	 * Writes a minimal price list holding one line price and the version v; the downloader
	 * compares that version with the one it stored before.
	 */
	private void priceList(String table, int version, int linePrice) throws IOException {
		Path file = data.resolve("api/lotteries/" + table + "/pricelist");
		Files.createDirectories(file.getParent());
		Files.write(file, ("{\"lines\":{\"5\":{\"2\":[" + linePrice + "]}},\"normalFee\":{\"weeks\":60},"
				+ "\"currency\":\"EUR\",\"valid\":true,\"v\":" + version + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static int storedLinePrice(String code) {
		Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(code);
		// Reads the first entry of lines → "5" → "2", the same spot where priceList put linePrice.
		return PriceCalculator.loadPriceJson(lottery).optJSONObject("lines").optJSONObject("5").optJSONArray("2").optInt(0);
	}

	@Test
	public void priceListsRefreshedWhenTheirVersionChanges() throws Exception {
		priceList("calvoro", 3, 200);
		priceList("euromillions", 5, 250);
		new LottolandPriceDownloader().updatePrices();
		assertEquals(200, storedLinePrice("Calvoro"));
		assertEquals(250, storedLinePrice("Euromillions"));

		// a new Calvoro version, and Euromillions changed under its old version
		priceList("calvoro", 4, 220);
		priceList("euromillions", 5, 270);
		// checked once a day only
		new LottolandPriceDownloader().updatePrices();
		// The last-check date stored by the first run blocks this run, so Calvoro keeps 200.
		assertEquals(200, storedLinePrice("Calvoro"));

		// the next day
		Prefs.getInstance().putLocalDate("lottolandPricesLastCheck", null);
		new LottolandPriceDownloader().updatePrices();
		assertEquals(220, storedLinePrice("Calvoro"));
		assertEquals(4, Prefs.getInstance().getInt("lottolandPricesVersion_Calvoro", 0));
		// Euromillions changed its price but not its version, so the stored 250 is kept.
		assertEquals(250, storedLinePrice("Euromillions"));
	}
}
