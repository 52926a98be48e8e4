package de.callavan.lotto.gui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import app.brilelia.BrileLiaDrawing;
import app.db.tables.DrawDatabase;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The German Lotto archive (drawings before the app's launch date 2011-01-01): ArchiveReadTask
 * reads the archive file from the server into DrawDatabase, ArchiveDeleteTask drops it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveReadTaskTest {

	private Activity activity;
	private Object server;

	@Before
	public void startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // AppUtils.requestStoragePermission
		Prefs.setInstance(null);
		AppUtils.initLibraries(app);
		LottoProvider.setCurrentLottoProvider(new LottoLand().getClassName());
		activity = Robolectric.buildActivity(Activity.class).get();

		Path data = Files.createTempDirectory("archive");
		Files.createDirectories(data.resolve("lotto"));
		Files.write(data.resolve("lotto/lotto_v2_old.txt"), (
				"201012190000_20101218_3,18,20,23,24,39_5_2_0984328_869693_0_0,72515260,423780,382710,20850,4860,2090,1080_0_0,9,44,1058,3622,46514,66270,840319_5_#\n"
				+ "201012160000_20101215_1,2,3,4,5,6_7_0_1234567_123456_0_0,0,0,0,0,0,0,0_0_#\n")
				.getBytes(StandardCharsets.UTF_8));
		// default package, so reached by name
		server = Class.forName("StubServer").getConstructor(int.class, Path.class, Path.class)
				.newInstance(0, data, data.resolve("received"));
		int port = (int) server.getClass().getMethod("start").invoke(server);
		Prefs.getInstance().putString("brileLiaArchiveDrawingsUrl", "http://127.0.0.1:" + port + "/lotto/lotto_v2_old.txt");
	}

	@After
	public void stopServer() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	@Test
	public void archiveIsReadAndDropped() {
		Lottery2 brileLia = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
		new DrawDatabase(activity).saveDrawings(Collections.singletonList(new BrileLiaDrawing("20240106",
				"3,15,28,30,36,43", "0", "9", "9843348", "105152", null, null, null, "20")));

		new ArchiveReadTask(activity, null).doInBackground();
		assertEquals("2024-01-06 2010-12-18 2010-12-15", dates(brileLia.getDrawings()));
		Drawing archived = brileLia.getDrawings()[1];
		assertEquals("3,18,20,23,24,39 5 2 jackpot 5", archived.formatPrimaryNumbers(false) + " "
				+ archived.getSecondaryNumbers()[0] + " " + ((BrileLiaDrawing) archived).getSuperZahl()
				+ " jackpot " + archived.getNextJackpotMillions());

		new ArchiveDeleteTask(activity, null).doInBackground();
		assertEquals("2024-01-06", dates(brileLia.getDrawings()));
		assertEquals(1, new DrawDatabase(activity).getDrawings(brileLia).length);
	}

	private static String dates(Drawing[] drawings) {
		StringBuilder dates = new StringBuilder();
		for (Drawing drawing : drawings)
			dates.append(dates.length() == 0 ? "" : " ").append(drawing.getDate());
		return dates.toString();
	}
}
