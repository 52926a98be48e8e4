/*
 * Shared setup for the Robolectric tests. start() resets the preferences and starts the app's
 * libraries on a package signed by sign(). startWithStorage() and launch() bring the app to its
 * main screen, and tab(), menu() and deliverPush() drive it from there. ticket() and play() build
 * tickets from one fixed week, so prices and files computed from them stay stable.
 * serverPreferences() lists the URL preferences for a stub server, and Server runs that server as
 * a JUnit rule in a temporary folder.
 */
package de.callavan.lotto;

import android.Manifest;
import android.app.Application;

import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.app.Service;
import android.content.pm.Signature;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.gui.InitialSettingsActivity;
import de.callavan.lotto.gui.LottoMainActivity;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.Base64;

import static org.junit.Assert.assertEquals;

/** The app's start as the tests need it, and the servers' stand-in (stubs/server) for one test. */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * A fresh process: the app's singletons (Prefs, Texts, Lotteries) as AppUtils.initLibraries starts them,
	 * the package installed with its signing certificate.
	 */
	public static Application start() {
		Application app = RuntimeEnvironment.getApplication();
		// The package is signed before the libraries start, so anything they read about it already
		// includes the certificate.
		sign(app);
		// Clearing the Prefs instance keeps one from an earlier test out of this start.
		Prefs.setInstance(null);
		AppUtils.initLibraries(app);
		return app;
	}

	/**
	 * Gives the app's package the signing certificate that an installed app has (the host's package
	 * manager gives it none): this project's test certificate (signing-cert.pem), not one of the
	 * certificates that ServerTask accepts for premium tasks.
	 */
	public static void sign(Application app) {
		try (InputStream in = TestApp.class.getResourceAsStream("signing-cert.pem")) {
			// The regex strips the BEGIN and END lines, and the MIME decoder skips the line breaks
			// left in the Base64 body.
			String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "");
			Signature certificate = new Signature(Base64.getMimeDecoder().decode(pem));
			// Written straight into the shadow package manager's package info, so the package
			// reports this single certificate.
			Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[]{certificate};
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** As the launcher leaves it: the storage permission granted (AppUtils.requestStoragePermission), the default provider taken. */
	public static Application startWithStorage() {
		// Granted before start(), as the launcher would already have obtained it.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Application app = start();
		LottoProvider.setCurrentLottoProvider(new LottoLand().getClassName());
		return app;
	}

	/** The launcher started with the given intent, then the LottoMainActivity it starts. */
	public static LottoMainActivity launch(Intent launch) {
		Activity launcher = Robolectric.buildActivity(InitialSettingsActivity.class, launch).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		// Fails if the launcher started anything other than the main screen.
		assertEquals(LottoMainActivity.class.getName(), next.getComponent().getClassName());
		LottoMainActivity main = Robolectric.buildActivity(LottoMainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * A broadcast as Play services sends it to the push library's receiver, ordered, so that its end is seen. The
	 * receiver binds the messaging service that the manifest names; the host creates it and hands on its binder.
	 */
	@SuppressWarnings("unchecked")
	public static void deliverPush(Application app, Intent broadcast) throws Exception {
		// The messaging action is resolved through the manifest to the service class that handles
		// it.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		ServiceInfo info = app.getPackageManager().resolveService(event, 0).serviceInfo;
		Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create().get();
		// Registers the service's binder, so a bindService call for that component receives it
		// without a real binding.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(event));
		CountDownLatch done = new CountDownLatch(1);
		// The final receiver of an ordered broadcast runs after all other receivers, so its
		// countdown marks the end of delivery.
		app.sendOrderedBroadcast(broadcast.setPackage(app.getPackageName()), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done.countDown();
			}
		}, null, 0, null, null);
		// Up to 200 rounds of 50 ms, which is 10 s, idling the main looper each round, because the
		// receivers and the final receiver run on it.
		for (int i = 0; i < 200 && done.getCount() > 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("push receiver finished", 0, done.getCount());
	}

	/** Selects a tab of the main screen and returns its fragment. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T tab(LottoMainActivity main, int position, Class<T> cls) {
		main.getSupportActionBar().setSelectedNavigationItem(position);
		ShadowLooper.idleMainLooper();
		// Fragments without a view are passed over; the first fragment of the class that has a
		// view is returned.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.getView() != null) return (T) f;
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The main screen's options menu as the action bar shows it now. */
	public static Menu menu(LottoMainActivity main) {
		// Invalidation only posts the rebuild; idling runs it, so the toolbar's menu is current
		// when read.
		main.invalidateOptionsMenu();
		ShadowLooper.idleMainLooper();
		return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
	}

	/** A new ticket of the lottery from the first of the days on or after Monday 2026-12-14. */
	public static Ticket ticket(Lottery2 lottery, int weeks, DayOfWeek... days) {
		LocalDate first = LocalDate.of(2026, 12, 14);
		while (days.length > 0 && first.getDayOfWeek() != days[0]) first = first.plusDays(1);
		return ticket(lottery, first, weeks, days);
	}

	/** A new ticket of the lottery from the given day on, on the given days of the week. */
	public static Ticket ticket(Lottery2 lottery, LocalDate first, int weeks, DayOfWeek... days) {
		Ticket ticket = lottery.createTicket();
		ticket.setFirstParticipation(first);
		// A duration of 0 gives an unlimited ticket, as the price tests use it.
		ticket.setDurationInWeeks(weeks);
		for (DayOfWeek day : days) {
			ticket.addWeekday(day);
		}
		return ticket;
	}

	/** Adds a play of the given pick rules and numbers to the ticket; without second numbers none at all, as the editor leaves them. */
	public static void play(Ticket ticket, String type, int[] prim, int... sec) {
		Lottery2 lottery = ticket.getLottery();
		Play play = lottery.createTip(ticket);
		// A null type gives the lottery's default pick rules.
		play.setPlayType(lottery.createPickRules(type));
		play.setPrimNumbers(prim);
		play.setSecNumbers(sec == null || sec.length == 0 ? null : sec);
		// Positions count from 1 in the order the plays are added.
		play.setTicketPosition(ticket.getPlays().size() + 1);
		ticket.addPlay(play);
	}

	/** The preferences that point the app at the stand-in at url (README, "Stand-ins"). */
	public static Map<String, String> serverPreferences(String url) {
		// A LinkedHashMap keeps the insertion order, so the callers' forEach writes the entries in
		// this order.
		Map<String, String> prefs = new LinkedHashMap<>();
		prefs.put("drawingsServerUrl", url);
		prefs.put("dailyTasksUrl", url + "/daily_tasks/");
		prefs.put("historicalPricesUrl", url + "/lotto/");
		prefs.put("germanLottoSpiel77JpUrl", url + "/lotto/spiel77_jp_v1.txt");
		prefs.put("brileLiaNumberSequenceUrl", url + "/lotto/number_sequence_v1.txt");
		prefs.put("brileLiaArchiveDrawingsUrl", url + "/lotto/lotto_v2_old.txt");
		prefs.put("importInfoHelpUrl", url + "/html_in_app/import_info_help.html");
		prefs.put("bigWinHelpUrl", url + "/html_in_app/big_win_help.html");
		prefs.put("shareSystemMoreHelpUrl", url + "/html_in_app/anteilsscheine_neu.html");
		// %s is left for the app to fill with a lottery.
		prefs.put("lottolandDrawingsRequestUrl", url + "/api/client/v1/drawings?lottery=%s&next=1&last=0");
		prefs.put("lottolandOrderInfoUrl", url + "/api/client/v1/orders");
		prefs.put("lottolandCartUrl", url);
		prefs.put("lottolandPricelistUrl", url + "/api/lotteries/");
		prefs.put("gcmManayvServer1Url", url + "/gcm_server");
		prefs.put("gcmManayvServer2Url", url + "/AppServer/gcm_server");
		prefs.put("callavanUploadPath", url + "/LottoPhotoUploadServer/upload");
		prefs.put("testTicketsUrl", url + "/lotto_ticket_files/");
		// Only the local host, so network time queries stay on the machine.
		prefs.put("sntpHostsList", "127.0.0.1");
		return prefs;
	}

	/** StubServer (default package, so reached by name) on a free port, in a temporary folder; stopped after the test. */
	public static final class Server extends TemporaryFolder {

		/**
		 * Held as Object and called through reflection, because a class in the default package
		 * cannot be named from a named package.
		 */
		private Object server;
		private Path received;

		/** Serves the files under data and keeps what it receives in received(); returns the port. */
		public int start(Path data) throws Exception {
			received = newFolder("received").toPath();
			// Port 0 lets the server take a free port, and its start() returns the port in use;
			// the server serves data and stores what it receives in received.
			server = Class.forName("StubServer").getConstructor(int.class, Path.class, Path.class)
					.newInstance(0, data, received);
			return (int) server.getClass().getMethod("start").invoke(server);
		}

		public Path received() {
			return received;
		}

		@Override
		protected void after() {
			// The finally block deletes the temporary folder even when stopping the server fails.
			try {
				if (server != null)
					server.getClass().getMethod("stop").invoke(server);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			} finally {
				super.after();
			}
		}
	}
}
