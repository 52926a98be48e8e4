/*
 * Sets up, before each test, the app as a new user meets it. It copies the server stub data into a
 * folder served by TestApp.Server, cuts each lottery's drawing file down to one drawing dated
 * drawingDay, and points the app's preferences at that server. It then starts the app from
 * InitialSettingsActivity into LottoMainActivity, after waiting for the price lists. Subclasses
 * share app, main and drawn, and the protected helpers. Each helper idles the main looper after
 * acting, and dialog() returns the latest dialog shown, so it must be called after the step that
 * opened that dialog.
 */
package de.callavan.lotto.lottery.gui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.callavan.lotto.R;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.gui.DrawingsFragment;
import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.gui.TicketsFragment;
import android.widget.Button;
import android.widget.CheckBox;
import org.robolectric.fakes.RoboMenuItem;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import de.callavan.lotto.gui.InitialSettingsActivity;
import de.callavan.lotto.gui.LottoMainActivity;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app as a new user starts it, with the servers' drawing files (stubs/server) in which each
 * lottery's latest drawing is dated to its last drawing day before today, so a ticket started on
 * that day took part in it. The main screen downloads them at start.
 */
abstract class RunningApp {

	/** The drawing file of each lottery. */
	private static final Map<String, String> FILES = new HashMap<>();
	static {
		// Keys are lottery codes. Every lottery that Lotteries lists needs an entry here, or
		// FILES.get returns null and startApp fails when it resolves the path.
		FILES.put("BrileLia", "lotto_v2.txt");
		FILES.put("Calvoro", "euro_v2.txt");
		FILES.put("Cash4lifeDaily", "cash4life_v2.txt");
		FILES.put("Euromillions", "euromillions_v2.txt");
		FILES.put("Keno", "keno_v1.txt");
		FILES.put("Megamillions", "megamillions_v2.txt");
		FILES.put("Powerball", "powerball_v3.txt");
		FILES.put("Minilotto", "minilotto_v1.txt");
		FILES.put("Beltemex", "beltemex_v1.txt");
	}

	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is set by startApp and is the activity every started screen and tab is taken from.
	 */
	protected LottoMainActivity main;
	/** Per lottery code: the served drawing line, split at '_' (2: numbers, 3: second numbers). */
	protected final Map<String, String[]> drawn = new HashMap<>();
	/**
	 * The served folder and the server's port both come from this rule in startApp.
	 */
	@Rule
	public final TestApp.Server server = new TestApp.Server();

	@Before
	public void startApp() throws Exception {
		TestApp.start();
		// The current provider is cleared so that each test starts without one, as a new user
		// does.
		LottoProvider.clearCurrentLottoProvider();
		// AsyncTasks run on the calling thread, so their work is done by the time execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Path data = server.newFolder("data").toPath();
		// Files.walk visits a directory before its contents, so the directory is created before
		// its files are copied into it; the stream is closed by try-with-resources.
		try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// The path relative to the stub root is reused under the new folder, e.g.
				// stubs/server/data/lotto/keno_v1.txt becomes data/lotto/keno_v1.txt.
				Path copy = data.resolve(Paths.get("stubs/server/data").relativize(file).toString());
				if (Files.isDirectory(file)) Files.createDirectories(copy); else Files.copy(file, copy);
			}
		}
		for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
			Path file = data.resolve("lotto").resolve(FILES.get(lottery.getCode()));
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			String[] line = lines.get(1).split("_");
			String day = drawingDay(lottery).format(DateTimeFormatter.BASIC_ISO_DATE);
			// Field 0 becomes the day in BASIC_ISO_DATE form with "1200" appended, and field 1 the
			// day alone.
			line[0] = day + "1200";
			line[1] = day;
			drawn.put(lottery.getCode(), line);
			// Only the first two lines are written back, so the file holds exactly one drawing, as
			// checked at the end of startApp.
			Files.write(file, Arrays.asList(lines.get(0), String.join("_", line)), StandardCharsets.UTF_8);
		}
		// The server serves the copied folder and returns its port.
		String url = "http://127.0.0.1:" + server.start(data);
		Prefs.getInstance().putString("drawingsServerUrl", url);
		Prefs.getInstance().putString("lottolandPricelistUrl", url + "/api/lotteries/");
		Prefs.getInstance().putString("historicalPricesUrl", url + "/lotto/");
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// setup() runs the launcher through create, start and resume.
		Activity launcher = Robolectric.buildActivity(InitialSettingsActivity.class).setup().get();
		// the launcher fetches the vendor's price lists on a thread of its own
		for (int i = 0; i < 200 && !AppUtils.isTaskDoneToday("lottolandPricesLastCheck"); i++) Thread.sleep(50);
		assertTrue("price lists", AppUtils.isTaskDoneToday("lottolandPricesLastCheck"));
		// The main screen is whatever the launcher started, built with setup().
		main = (LottoMainActivity) start(Shadows.shadowOf(launcher).getNextStartedActivity());
		for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
			// Exactly one stored drawing per lottery shows that the main screen downloaded every
			// rewritten file.
			assertEquals(lottery.getCode(), 1, new DrawDatabase(app).getDrawings(lottery).length);
		}
	}

	/**
	 * The last drawing day before the upcoming one (Beltemex draws once a year; for 6 of 49 the last
	 * Saturday, the Glücksspirale's day).
	 */
	protected static LocalDate drawingDay(Lottery2 lottery) {
		LocalDate upcoming = lottery.getUpcomingDrawingDate();
		// A lottery without weekdays gets a date exactly one year before its upcoming drawing.
		if (lottery.getWeekdays().length == 0) return upcoming.minusYears(1);
		LocalDate day = lottery.getPrecedingDrawing(upcoming);
		// For BrileLia, a preceding drawing that is not a Saturday is stepped back once more.
		return lottery.getCode().equals("BrileLia") && day.getDayOfWeek() != DayOfWeek.SATURDAY ? lottery.getPrecedingDrawing(day) : day;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		// The assert fails the test when the step before started no screen.
		assertNotNull("no screen started", intent);
		try {
			// The activity class is loaded by its component name, and the cast to T is unchecked,
			// so a wrong T fails only where the result is used.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen the given one started last. */
	protected static <T extends Activity> T next(Activity from) {
		// Idling first runs any posted work that starts the next screen.
		idle();
		return start(Shadows.shadowOf(from).getNextStartedActivity());
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected <T extends Fragment> T tab(int position, Class<T> cls) {
		return TestApp.tab(main, position, cls);
	}

	/** Taps the list row whose text contains the given text; returns the row's text. */
	protected static String tapRow(ListView list, String text) {
		// Rows are built fresh through getView, and items the adapter gives as null are skipped.
		// The first row whose text contains the given text is clicked, with position i as its id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == null) continue;
			View row = list.getAdapter().getView(i, null, list);
			if (allText(row).contains(text)) {
				list.performItemClick(row, i, i);
				idle();
				return allText(row);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The Tickets tab's "+" and the button with the given text; "save only" where asked. */
	protected TicketEditActivity newTicket(String button) {
		// Tab 3 is the Tickets tab; its "+" opens the lottery selection dialog.
		tab(3, TicketsFragment.class).getView().findViewById(R.id.tickets_view_new_ticket_button).performClick();
		Dialog selection = dialog();
		ViewGroup buttons = (ViewGroup) selection.findViewById(R.id.lottery_selection_dialog_button0).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// The lottery's button is found by its trimmed text among the siblings of button0. If
			// none matches, nothing is clicked, and next(main) then fails with "no screen
			// started".
			if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().trim().equals(button)) {
				buttons.getChildAt(i).performClick();
				break;
			}
		}
		idle();
		// A dialog other than the selection appearing means the delivery question, which is
		// answered with "save only".
		if (ShadowDialog.getLatestDialog() != selection) dialog().findViewById(R.id.lottoland_delivery_or_not_save_only_button).performClick();
		return next(main);
	}

	/** Shows the lottery in the Drawings tab's lottery filter (some are off for a new user). */
	protected void showInDrawings(Lottery2 lottery) {
		DrawingsFragment drawings = tab(1, DrawingsFragment.class);
		// The options handler is called directly with a menu item of that id, which opens the
		// filter dialog.
		drawings.onOptionsItemSelected(new RoboMenuItem(25));
		ViewGroup lines = dialog().findViewById(R.id.lotteries_filter_dialog_main_layout);
		for (int i = 0; i < lines.getChildCount(); i++) {
			View line = lines.getChildAt(i);
			// (the dialog numbers its check boxes)
			CheckBox box = line instanceof ViewGroup ? checkBox((ViewGroup) line) : null;
			// Only unchecked boxes are clicked, so lotteries already shown stay on.
			if (box != null && allText(line).contains(lottery.getDescription()) && !box.isChecked()) box.performClick();
		}
		dialog().findViewById(R.id.dialog_ok_button).performClick();
		idle();
	}

	private static CheckBox checkBox(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// Only direct children are searched, and the first CheckBox found is returned.
			if (group.getChildAt(i) instanceof CheckBox) return (CheckBox) group.getChildAt(i);
		}
		return null;
	}

	protected static String allText(View view) {
		// A TextView, which includes buttons and check boxes, gives its text with no-break spaces
		// turned into plain spaces, followed by "\n". A ViewGroup joins its children's text, and
		// any other view gives an empty string.
		if (view instanceof TextView) return ((TextView) view).getText().toString().replace('\u00a0', ' ') + "\n";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(allText(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	protected static Dialog dialog() {
		// Idling lets a dialog posted by the previous step appear; the assert fails if none is
		// showing.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		return dialog;
	}

	protected static String dialogText() {
		return allText(dialog().getWindow().getDecorView());
	}
}
