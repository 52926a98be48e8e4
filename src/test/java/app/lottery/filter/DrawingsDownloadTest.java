/*
 * Runs each lottery's DrawingsDownloader against copies of the drawings files served over HTTP by
 * the TestApp.Server rule, stores the result in DrawDatabase and reads it back through Lotteries.
 * Setup copies the files, starts the server and writes its URL into the drawingsServerUrl pref
 * before any refresh. The refreshTwice helper does the core check: a first refresh stores the file
 * newest first, then the file is spoiled below its newest line, so a second refresh passes only if
 * reading stops at the stored update time. Other tests route traffic through a ProxySelector to
 * test the mirror fallback, and run DrawingsUpdateTask to see how one broken file is reported.
 */
package app.lottery.filter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import app.beltemex.BelteMexDrawing;
import app.brilelia.BrileLiaDrawing;
import app.db.tables.DrawDatabase;
import app.keno.KenoDrawing;
import de.callavan.lotto.R;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.gui.DrawingsUpdateTask;
import de.callavan.lotto.gui.ErrorDialog;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;
import lottery.megamillions.MegaMillionsDrawing;
import lottery.powerball.PowerballDrawing;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Refreshing drawings from the server: each lottery's own downloader against the stand-in server
 * (stubs/server, pref drawingsServerUrl), stored through DrawDatabase as the Drawings tab does it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingsDownloadTest {

	/**
	 * JUnit builds a new test instance for every test, so each test gets its own server and its
	 * own copy of the files.
	 */
	@Rule
	public TestApp.Server server = new TestApp.Server();

	private Application app;
	/**
	 * The shared Prefs singleton: tests write the server URL into it and read the access counter
	 * from it.
	 */
	private Prefs prefs;
	/**
	 * Downloaders store drawings here, and refreshDrawings reloads the lotteries from it.
	 */
	private DrawDatabase db;
	private Path lotto; // the stand-in's drawings files (a copy of stubs/server/data/lotto)
	/**
	 * Port the server listens on; it is used in the pref URL and as the proxy target in the mirror
	 * test.
	 */
	private int port;

	@Before
	public void startAppAndServer() throws Exception {
		// The data folder is what the server serves; the drawings files sit in its lotto
		// subfolder.
		Path data = server.newFolder("data").toPath();
		lotto = Files.createDirectory(data.resolve("lotto"));
		// The files are copied rather than served in place because tests rewrite them, and the
		// checked-in stubs must stay unchanged.
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server/data/lotto"))) {
			for (Path file : files)
				Files.copy(file, lotto.resolve(file.getFileName()));
		}
		// The server is started before the pref is written because the port is known only once it
		// runs.
		port = server.start(data);

		app = TestApp.start();
		prefs = Prefs.getInstance();
		prefs.putString("drawingsServerUrl", "http://127.0.0.1:" + port);
		db = new DrawDatabase(app);
		// Loads the lotteries' drawings from the new db before any download, so each test starts
		// from what that db holds.
		Lotteries.getInstance().refreshDrawings(db);
	}

	/** One refresh of a lottery as the app does it (not forced), then its drawings from the db. */
	private Lottery2 refresh(String code) {
		Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(code);
		// Passing false leaves the refresh unforced, so the stored update time applies;
		// refreshTwice relies on that to see reading stop.
		lottery.getDrawingsLoader().loadDrawings(db, false, AppUtils.getVersionName(app));
		// The lottery's in-memory drawings are reloaded from the db here, and the callers'
		// assertions read those.
		Lotteries.getInstance().refreshDrawings(db);
		// refreshTwice keeps this instance across a second refresh and sees the new state through
		// it.
		return lottery;
	}

	/**
	 * Joins the drawing dates in stored order with single spaces, e.g. two drawings give two ISO
	 * dates with one space between them; no drawings give an empty string.
	 */
	private static String dates(Lottery2 lottery) {
		StringBuilder dates = new StringBuilder();
		for (Drawing drawing : lottery.getDrawings())
			dates.append(dates.length() > 0 ? " " : "").append(drawing.getDate());
		return dates.toString();
	}

	/**
	 * Refreshes twice: the file's drawings are stored, newest first, and its newest update time
	 * kept; then every line below the newest is made unreadable, so the second refresh passes
	 * only if it stops at the stored update time, and adds nothing. Returns the newest drawing.
	 */
	private Drawing refreshTwice(String code, String file, long newestUpdate, String dates) throws IOException {
		Lottery2 lottery = refresh(code);
		assertEquals(code, dates, dates(lottery));
		assertEquals(code, newestUpdate, lottery.getLastDbUpdate());

		// Index 0 and the newest line at index 1 stay as read; every later line is replaced by one
		// that cannot be parsed.
		List<String> lines = Files.readAllLines(lotto.resolve(file));
		for (int i = 2; i < lines.size(); i++)
			lines.set(i, "unreadable_#");
		Files.write(lotto.resolve(file), lines);
		refresh(code);
		assertEquals(code + " second refresh", dates, dates(lottery));
		// The stored update time must not move either, because nothing newer than the newest line
		// was read.
		assertEquals(code, newestUpdate, lottery.getLastDbUpdate());
		// Index 0 is the newest drawing because drawings are kept newest first.
		return lottery.getDrawings()[0];
	}

	/** Numbers, first two and last prize and winner classes, next jackpot. */
	private static String summary(Drawing d) {
		// Reads the first two entries and the last entry of each array, so it needs at least two
		// prizes and two winner counts; a null secondary array prints as "null" through
		// Arrays.toString.
		long[] p = d.getPrizes();
		int[] w = d.getWinnerCounts();
		return Arrays.toString(d.getPrimaryNumbers()) + " " + Arrays.toString(d.getSecondaryNumbers())
				+ " prizes " + p[0] + "," + p[1] + ".." + p[p.length - 1] + " (" + p.length + ")"
				+ " winners " + w[0] + "," + w[1] + ".." + w[w.length - 1] + " jackpot " + d.getNextJackpot();
	}

	@Test
	public void lottoAndKenoDrawingsAreStoredNewestFirst() throws IOException {
		BrileLiaDrawing lotto = (BrileLiaDrawing) refreshTwice("BrileLia", "lotto_v2.txt", 202612141105L,
				"2026-12-12 2026-12-09 2026-12-05 2026-12-02 2026-11-28 2026-11-25");
		// no Zusatzzahl since 2013: the Superzahl is the secondary number
		assertEquals("[8, 18, 23, 32, 33, 34] [5] prizes 1453624700,112145435..600 (9) winners 1,2..1148294 jackpot 1000000",
				summary(lotto));
		// Spiel 77 and Super 6 come back as digit strings, and the GluecksSpirale numbers as an
		// array of nine.
		assertEquals("8942062 665779 [2, 96, 236, 1083, 71944, 270952, 97437, 9003647, 4736815]",
				lotto.getSpiel77String() + " " + lotto.getSuper6String() + " " + Arrays.toString(lotto.getGluecksSpiraleNumbers()));

		// Keno has no secondary numbers, so summary prints null for them; its Plus 5 number is
		// checked separately.
		KenoDrawing keno = (KenoDrawing) refreshTwice("Keno", "keno_v1.txt", 202612150915L,
				"2026-12-14 2026-12-13 2026-12-12 2026-12-11 2026-12-10");
		assertEquals("[5, 6, 8, 15, 19, 28, 29, 30, 32, 33, 37, 38, 50, 51, 52, 53, 54, 61, 62, 65] null"
				+ " prizes 10000000,100000..600 (36) winners 0,1..7035 jackpot 1000000 plus5 39666",
				summary(keno) + " plus5 " + keno.getPlus5Text());
	}

	@Test
	public void calvoroAndEuromillionsDrawingsAreStoredNewestFirst() throws IOException {
		// Both lotteries show a first prize of 0 in the summary and have two secondary numbers;
		// they differ in the count of prize classes, 12 against 13.
		assertEquals("[11, 12, 41, 45, 47] [6, 7] prizes 0,39078288..879 (12) winners 0,5..758328 jackpot 64000000",
				summary(refreshTwice("Calvoro", "euro_v2.txt", 202612121130L,
						"2026-12-11 2026-12-04 2026-11-27 2026-11-20 2026-11-13")));
		assertEquals("[5, 17, 19, 24, 43] [1, 4] prizes 0,37143054..400 (13) winners 0,2..1194883 jackpot 150000000",
				summary(refreshTwice("Euromillions", "euromillions_v2.txt", 202612121015L,
						"2026-12-11 2026-12-08 2026-12-04 2026-12-01 2026-11-27")));
	}

	@Test
	public void usDrawingsAreStoredNewestFirst() throws IOException {
		// The Power Play and Megaplier multipliers are read from the drawing itself, because
		// summary does not cover them.
		PowerballDrawing powerball = (PowerballDrawing) refreshTwice("Powerball", "powerball_v3.txt", 202612131230L,
				"2026-12-13 2026-12-10 2026-12-06 2026-12-03 2026-11-29");
		assertEquals("[21, 27, 40, 49, 52] [19] prizes 0,100000000..400 (9) winners 0,3..539886 jackpot 570000000 x2",
				summary(powerball) + " x" + powerball.getPowerPlay());
		MegaMillionsDrawing mega = (MegaMillionsDrawing) refreshTwice("Megamillions", "megamillions_v2.txt", 202612121240L,
				"2026-12-12 2026-12-09 2026-12-05 2026-12-02 2026-11-28");
		assertEquals("[4, 29, 37, 68, 69] [10] prizes 0,100000000..200 (9) winners 0,2..356887 jackpot 245000000 x2",
				summary(mega) + " x" + mega.getMegaplier());
		assertEquals("[7, 17, 29, 36, 40] [1] prizes 100000,100000..200 (9) winners 0,1..2883 jackpot 0",
				summary(refreshTwice("Cash4lifeDaily", "cash4life_v2.txt", 202612141130L,
						"2026-12-14 2026-12-13 2026-12-12 2026-12-11 2026-12-10")));
	}

	@Test
	public void minilottoDrawingsAreStoredNewestFirst() throws IOException {
		// the jackpot is the setting minilottoJackpot (default 90000), not the line's
		assertEquals("[10, 15, 24, 36, 40] null prizes 10171828,18318..1649 (3) winners 2,130..4798 jackpot 90000",
				summary(refreshTwice("Minilotto", "minilotto_v1.txt", 202612150830L,
						"2026-12-14 2026-12-13 2026-12-12 2026-12-11 2026-12-10")));
	}

	@Test
	public void beltemexDrawingsAreStoredNewestFirst() throws IOException {
		// Beltemex is drawn once a year, so its file's four drawings fall a year apart.
		BelteMexDrawing d = (BelteMexDrawing) refreshTwice("Beltemex", "beltemex_v1.txt", 202512221745L,
				"2025-12-22 2024-12-22 2023-12-22 2022-12-22");
		// The Pedrea numbers are checked only by their count and first value; the prizes by the
		// first two, the 17th and the count.
		assertEquals("true 44078 12875 84308 [82377, 55795] [63723, 95086, 29543, 52751, 30384, 61016, 48740, 71460]"
				+ " 1794 from 42 prizes 400000000,125000000..100000 (17)",
				d.isFlag() + " " + d.getFirstNo() + " " + d.getSecondNo() + " " + d.getThirdNo()
				+ " " + Arrays.toString(d.getRank4Nos()) + " " + Arrays.toString(d.getRank5Nos())
				+ " " + d.getPedreaNos().length + " from " + d.getPedreaNos()[0]
				+ " prizes " + d.getPrizes()[0] + "," + d.getPrizes()[1] + ".." + d.getPrizes()[16] + " (" + d.getPrizes().length + ")");
	}

	@Test
	public void secondMirrorIsReadWhenTheFirstFails() throws Exception {
		// no server pref: the code's own two mirrors, reached through a network where the host
		// asked for first is down and the other one is the stand-in
		prefs.putString("drawingsServerUrl", "");
		int down;
		// Binding port 0 asks the system for a free port, and closing the socket at once leaves a
		// port where nothing listens, so a connection to it fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			down = closed.getLocalPort();
		}
		// Records, in order, the host of every URI that the downloader asks the selector about.
		List<String> hosts = new ArrayList<>();
		ProxySelector network = ProxySelector.getDefault();
		// Replaces the JVM-wide default selector, so the downloader's HTTP connections in this
		// test are routed by it.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				hosts.add(uri.getHost());
				// The list size is 1 only on the first request, which goes to the dead port; every
				// later request goes to the test server, whatever host it names.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(InetAddress.getLoopbackAddress(), hosts.size() == 1 ? down : port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			assertEquals("2026-12-12 2026-12-09 2026-12-05 2026-12-02 2026-11-28 2026-11-25", dates(refresh("BrileLia")));
		} finally {
			// Restored in finally, so a failing assertion cannot leave later tests routed through
			// this selector.
			ProxySelector.setDefault(network);
		}
		// The hosts are compared as sets, so either may be asked first; the size check below then
		// rules out a third attempt or a repeated host.
		assertEquals(new HashSet<>(Arrays.asList("www.primary-host.example", "www.mirror-host.example")), new HashSet<>(hosts));
		assertEquals(2, hosts.size());
		assertEquals("one completed read counted", 2, prefs.getInt("serverAccessCount", 1));
	}

	@Test
	public void aFileThatFailsToLoadLeavesItsLotteryUntouchedAndIsShown() throws Exception {
		// Calvoro's file breaks off before the "_#" that ends its second line, after a new first line
		List<String> lines = Files.readAllLines(lotto.resolve("euro_v2.txt"));
		// This new line at index 1 parses on its own: split on underscores it has the 8 parts that
		// Calvoro needs.
		lines.set(1, "202612191130_20261218_3,9,20,31,44_2,8_0_0_70_#");
		// Dropping the last two characters removes the "_#" ending and leaves 7 parts, the count
		// that the error message below reports.
		lines.set(2, lines.get(2).substring(0, lines.get(2).length() - 2));
		// Only these three lines are written, so the broken line is the file's last.
		Files.write(lotto.resolve("euro_v2.txt"), lines.subList(0, 3));

		// as the Drawings tab starts it
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] refreshed = {false};
		DrawingsUpdateTask task = new DrawingsUpdateTask(activity, new HashSet<String>());
		// The listener writes into an array because a lambda can capture only effectively final
		// locals.
		task.setListener(() -> refreshed[0] = true);
		// The task returns false because one file failed; the timeout stops a hung download from
		// blocking the test forever.
		assertEquals(false, task.execute().get(60, TimeUnit.SECONDS));
		// Runs the work that was posted to the main thread, such as the listener call and the
		// dialog; without it the checks below would find neither.
		ShadowLooper.idleMainLooper();

		Lottery2 calvoro = Lotteries.getInstance().getLotteryByInternalName("Calvoro");
		// A new DrawDatabase reads what was stored, not what the lottery holds in memory; the
		// valid new line is not stored either, so a file is stored whole or not at all.
		assertEquals("nothing of the broken file stored", 0, new DrawDatabase(app).getDrawings(calvoro).length);
		assertEquals(0L, calvoro.getLastDbUpdate());
		// the other lotteries are loaded and shown
		assertTrue(refreshed[0]);
		// The listener ran despite the failure; each entry pairs a lottery code with its expected
		// drawing count, split apart below, and Calvoro is left out.
		String[] others = {"BrileLia 6", "Keno 5", "Euromillions 5", "Megamillions 5", "Powerball 5", "Minilotto 5",
				"Cash4lifeDaily 5", "Beltemex 4"};
		for (String other : others) {
			Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(other.split(" ")[0]);
			assertEquals(other, lottery.getCode() + " " + lottery.getDrawings().length);
		}

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ErrorDialog && dialog.isShowing());
		assertEquals(activity.getString(R.string.async_drawings_updater_general_error),
				((TextView) dialog.findViewById(R.id.error_box_message)).getText().toString());
		// Clicking the alert icon opens the details, which hold the text of the exception from the
		// failed parse.
		dialog.findViewById(R.id.error_box_alert_icon).performClick();
		assertEquals("java.lang.Exception: parseLine() failed. Expected 8 (or more) parts, received: 7",
				((TextView) dialog.findViewById(R.id.error_box_details)).getText().toString());
	}
}
