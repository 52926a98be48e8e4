/*
 * Robolectric tests of the main screen and the screens it opens, run in the German locale so the
 * texts and the currency format (comma decimals, a non-breaking space before €) are fixed. Each
 * test starts a fresh app, stores drawings and one Minilotto ticket in the DrawDatabase, runs
 * AsyncTasks at once and launches LottoMainActivity; the tests then drive it through its tab
 * fragments, toolbar menu items by id, dialogs and started activities. The main looper is idled
 * after each click, because the views refresh through posted work. Menu ids differ per tab: 25,
 * for one, sorts the jackpots by name but opens the lottery filter on the drawings tab.
 */
package de.callavan.lotto.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.brilelia.BrileLiaDrawing;
import app.db.tables.DrawDatabase;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import app.lottery.filter.TicketResults;

import de.callavan.lotto.R;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DelayedCall;
import de.callavan.lotto.util.Prefs;
import de.callavan.lotto.util.TicketJson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.io.File;
import java.util.EnumSet;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Robolectric picks the German resources, so the assertions compare German texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class LottoMainActivityTest {

    /**
     * Stub HTTP server, started only by the tests that need downloads.
     */
    @Rule
    public TestApp.Server server = new TestApp.Server();

    private Application app;
    private Lottery2 minilotto;
    private Lottery2 euromillions;
    private LottoMainActivity main;

    @Before
    public void startApp() throws Exception {
        // a fresh process: the app's singletons start empty
        app = TestApp.start();
        // the vendor's price lists count as checked today, so no start leaves their download
        // (retries against the real vendor) running into later tests
        AppUtils.markTaskDoneToday("lottolandPricesLastCheck");
        // With no stored provider, the start takes the default one, which the first test checks.
        LottoProvider.clearCurrentLottoProvider();
        // AsyncTasks run on the calling thread, so loads finish before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The data is stored before the launch, so the first load of the tabs already finds it.
        storeDrawingsAndTicket();
        main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Drawings as a download stores them, and one Minilotto ticket as the editor saves it. */
    private void storeDrawingsAndTicket() throws Exception {
        DrawDatabase db = new DrawDatabase(app);
        Lotteries lotteries = Lotteries.getInstance();
        minilotto = lotteries.getLotteryByInternalName("Minilotto");
        // parseDrawing takes the date, the primary numbers, the secondary numbers, the prizes in
        // cents per class, the winners per class and the next jackpot in millions.
        db.saveDrawing(minilotto.getDrawingsLoader().parseDrawing(null, "20220601", "3,9,15,22,30", "", "0,20000,1500", "0,12,345", "0"));
        db.saveDrawing(minilotto.getDrawingsLoader().parseDrawing(null, "20220602", "1,2,4,5,6", "", "0,18000,1400", "0,10,300", "0"));
        // Euromillions (Tue, Fri): the latest drawing day up to today, announcing a 150 million jackpot
        euromillions = lotteries.getLotteryByInternalName("Euromillions");
        LocalDate day = LocalDate.now();
        while (!euromillions.isDrawingDate(day)) day = day.minusDays(1);
        db.saveDrawing(euromillions.getDrawingsLoader().parseDrawing(null, day.format(DateTimeFormatter.BASIC_ISO_DATE), "5,17,19,24,43", "1,4",
                "0,37143054,3129385,260801,16080,7383,3835,1793,1537,1029,1009,803,400", "0,2,8,24,476,1268,1313,17859,34878,74524,88127,389983,1194883", "150"));
        // one week from Wed 1 June 2022, two plays: 3 and 4 hits on 1 June, none on 2 June
        Ticket ticket = minilotto.createTicket();
        ticket.setName("Mini");
        ticket.setProvider("LottoLand");
        ticket.setFirstParticipation(LocalDate.of(2022, 6, 1));
        ticket.setDurationInWeeks(1);
        // All weekdays for one week gives seven participation days, of which only the two stored
        // Minilotto drawings have results.
        ticket.setWeekdays(new HashSet<>(EnumSet.allOf(DayOfWeek.class)));
        int position = 1;
        // The first play hits 3, 9 and 15 of the first drawing and the second one also hits 22,
        // giving 3 and 4 hits; neither hits the second drawing.
        for (int[] numbers : new int[][]{{3, 9, 15, 40, 41}, {3, 9, 15, 22, 41}}) {
            Play play = minilotto.createTip(ticket);
            play.setTicketPosition(position++);
            play.setPlayType(minilotto.createPickRules(null));
            play.setPrimNumbers(numbers);
            ticket.addPlay(play);
        }
        db.saveTicket(ticket);
    }

    @After
    public void leaveDeveloperMode() {
        // a static flag that outlives the test
        MainActivity.developMode = false;
    }

    private LottoMainActivity start(Intent launch) {
        return TestApp.launch(launch);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private <T extends Fragment> T tab(int position, Class<T> cls) {
        return TestApp.tab(main, position, cls);
    }

    private Menu menu() {
        // The toolbar menu is rebuilt through posted work after a tab change, so the looper is run
        // before the menu is read.
        idle();
        return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
    }

    private void clickMenu(int id) {
        Menu menu = menu();
        assertNotNull("menu item " + id, menu.findItem(id));
        // Runs the item's action as a tap would, then lets the resulting dialogs and loads finish.
        menu.performIdentifierAction(id, 0);
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Binds a fresh row view for the position, whether or not the list has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String allText(View view) {
        // Non-breaking spaces become plain spaces, so amounts such as "215,00 €" can be matched as
        // typed; every text ends with a newline, which the multi-line assertions rely on.
        if (view instanceof TextView) return ((TextView) view).getText().toString().replace('\u00a0', ' ') + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Returns the last dialog shown and fails if it has already been closed.
     */
    private static Dialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String dialogText() {
        return allText(latestDialog().getWindow().getDecorView());
    }

    /** Ticks or clears the line of the lottery filter dialog whose label starts with the text. */
    private static void setFilterLines(Dialog dialog, String label, boolean checked) {
        ViewGroup lines = dialog.findViewById(R.id.lotteries_filter_dialog_main_layout);
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            if (text(line, R.id.drawings_lotteries_filter_lottery_line_label).startsWith(label)) {
                CheckBox box = findCheckBox(line);
                // performClick only when the state differs, so the box's listeners run as on a
                // real tap and a line already in the wanted state is left alone.
                if (box.isChecked() != checked) box.performClick();
            }
        }
    }

    /**
     * Depth-first search for the first CheckBox in the view tree; null if there is none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (box != null) return box;
            }
        }
        return null;
    }

    @Test
    public void startTakesTheDefaultProviderAndOpensTheFiveTabs() {
        Prefs prefs = Prefs.getInstance();
        assertEquals("LottoLand", prefs.getString("currentLottoProvider", null));
        // The first start clears the install flag and stores the one-year drawings filter.
        assertFalse(prefs.getBoolean("firstExecAfterInstall", true));
        assertEquals("ONE_YEAR", prefs.getString("drawingsFilterEnum", null));
        ActionBar bar = main.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        String[] titles = {"JACKPOTS", "ZIEHUNGEN", "GEWINNE", "SCHEINE", "BILANZ"};
        assertEquals(titles.length, bar.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) bar.getTabAt(i).getCustomView()).getText().toString());
        }
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // selecting a tab turns the pager
        tab(3, TicketsFragment.class);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // a launch that names a tab opens on it, once
        prefs.putString("displayTabTagOnLaunch", "Gewinne");
        // A second main activity, so the stored tab tag is read at its start.
        LottoMainActivity again = Robolectric.buildActivity(LottoMainActivity.class).setup().get();
        idle();
        assertEquals(2, again.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        // The tag is removed once used, so the next launch opens on the default tab again.
        assertNull(prefs.getString("displayTabTagOnLaunch", null));

        // without the storage permission: an explanation, the request (code 1); a denial closes the app
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InitialSettingsActivity launcher = Robolectric.buildActivity(InitialSettingsActivity.class).setup().get();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        launcher.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(launcher.isFinishing());
        // After the denial, no app screen may be started: any intent still recorded must carry no
        // component.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    /** The system recreates the main screen: its tabs come back without views, and their refresh leaves them so. */
    @Test
    public void recreatedMainScreenRefreshesNoTabWithoutView() {
        // The test has no assertion; it passes if recreating and refreshing the tabs throws
        // nothing.
        ActivityController<LottoMainActivity> controller = Robolectric.buildActivity(LottoMainActivity.class, main.getIntent()).setup();
        idle();
        controller.recreate();
        idle();
    }

    @Test
    public void jackpotsShowOneRowPerLotteryWithItsNextJackpot() {
        JackpotsFragment jackpots = tab(0, JackpotsFragment.class);
        ListView list = jackpots.getListView();
        // by default Minilotto, Cash4Life and Beltemex are hidden: six lotteries and the end row
        assertEquals(7, list.getAdapter().getCount());
        // The last row is the end row, whose item is null.
        assertNull(list.getAdapter().getItem(6));
        String[] names = new String[6];
        for (int i = 0; i < 6; i++) {
            View row = row(list, i);
            names[i] = text(row, R.id.jackpots_row_lottery);
            // The rows are identified by name, since their order depends on the time to each next
            // drawing.
            if (names[i].equals("Euromillions")) {
                // the stored drawing announces 150 million
                assertEquals("150", text(row, R.id.jackpots_row_jackpot_value));
                assertEquals("Mio.", text(row, R.id.jackpots_row_jackpot_millions));
                assertEquals(View.GONE, row.findViewById(R.id.jackpots_row_jackpot_not_available).getVisibility());
            } else {
                // no drawing stored
                assertEquals("zurzeit nicht verfügbar", text(row, R.id.jackpots_row_jackpot_not_available));
            }
        }
        // sorted by next drawing first, then by name
        long previous = Long.MIN_VALUE;
        for (int i = 0; i < 6; i++) {
            // timeToDeadline of consecutive rows must never decrease.
            long seconds = ((TicketSummaryLoader.TicketSummary) list.getAdapter().getItem(i)).timeToDeadline.getSeconds();
            assertTrue(previous <= seconds);
            previous = seconds;
        }
        // The rows must now be in the order of their names sorted as strings.
        clickMenu(25);
        String[] sorted = new String[6];
        for (int i = 0; i < 6; i++) sorted[i] = text(row(list, i), R.id.jackpots_row_lottery);
        String[] byName = names.clone();
        java.util.Arrays.sort(byName);
        assertArrayEquals(byName, sorted);
        clickMenu(24);

        // the FAB opens the lottery filter: the shown lotteries ticked, the hidden ones not
        jackpots.getView().findViewById(R.id.jackpots_view_add_lottery_button).performClick();
        Dialog filter = latestDialog();
        String minilottoName = minilotto.getDescription();
        ViewGroup lines = filter.findViewById(R.id.lotteries_filter_dialog_main_layout);
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            String label = text(line, R.id.drawings_lotteries_filter_lottery_line_label);
            // A line counts as shown unless its label starts with the name of one of the three
            // hidden lotteries.
            boolean shown = !label.startsWith(minilottoName) && !label.startsWith("Cash4Life") && !label.startsWith("Beltemex");
            assertEquals(label, shown, findCheckBox(line).isChecked());
        }
        setFilterLines(filter, minilottoName, true);
        filter.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        // Minilotto added: seven lotteries plus the end row.
        assertEquals(8, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View row = row(list, i);
            if (text(row, R.id.jackpots_row_lottery).equals(minilottoName)) {
                // Minilotto's jackpot setting, 90 000
                assertEquals("90", text(row, R.id.jackpots_row_jackpot_value));
                assertEquals("Tsd.", text(row, R.id.jackpots_row_jackpot_millions));
            }
        }
    }

    @Test
    public void drawingsListRefreshFiltersArchiveAndDetails() throws Exception {
        DrawingsFragment drawings = tab(1, DrawingsFragment.class);
        ListView list = drawings.getListView();
        // within one year and of a shown lottery: only the Euromillions drawing
        assertEquals(1, list.getAdapter().getCount());
        // Minilotto's drawings lie more than a year back and Minilotto is hidden, so only the
        // Euromillions drawing stays.
        assertEquals(euromillions, ((Drawing) list.getAdapter().getItem(0)).getLottery());

        // the details dialog of a drawing
        list.performItemClick(row(list, 0), 0, 0);
        String details = dialogText();
        assertTrue(details, details.contains("5, 17, 19, 24, 43\nSternzahlen (2 aus 12)\n1, 4"));
        // The first prize of 37143054 cents is shown as 371.430,54 in the German format.
        assertTrue(details, details.contains("371.430,54"));
        latestDialog().dismiss();

        // a drawing stored by a pushed server task: its broadcast refreshes the list
        LocalDate earlier = ((Drawing) list.getAdapter().getItem(0)).getDate().minusDays(1);
        while (!euromillions.isDrawingDate(earlier)) earlier = earlier.minusDays(1);
        new DrawDatabase(app).saveDrawing(euromillions.getDrawingsLoader().parseDrawing(null, earlier.format(DateTimeFormatter.BASIC_ISO_DATE),
                "1,2,3,4,5", "6,7", "0", "0", "17"));
        int receivers = 0;
        // The list's refresh depends on a receiver registered for this action.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("de.callavan.lotto.UpdateZiehungActivity")) {
                // Android 14 refuses a receiver of an app targeting it without this flag
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                receivers++;
            }
        }
        assertTrue(receivers > 0);
        app.sendBroadcast(new Intent("de.callavan.lotto.UpdateZiehungActivity"));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        // The list is newest first, so the older drawing comes second.
        assertEquals(earlier, ((Drawing) list.getAdapter().getItem(1)).getDate());

        // refresh from the server: all lotteries' files are read
        int port = server.start(Paths.get("stubs/server/data"));
        Prefs.getInstance().putString("drawingsServerUrl", "http://127.0.0.1:" + port);
        Prefs.getInstance().putString("brileLiaArchiveDrawingsUrl", "http://127.0.0.1:" + port + "/lotto/lotto_v2_old.txt");
        Menu menu = menu();
        int euroItem = 0;
        // The lottery items take ids from 27 upward until the first missing id; the one titled
        // Euromillions is picked, and if none is found the 0 left here makes clickMenu fail.
        for (int id = 27; menu.findItem(id) != null; id++) {
            if (menu.findItem(id).getTitle().toString().equals("Euromillions")) euroItem = id;
        }
        clickMenu(euroItem);
        // all drawings since 2011: the files' drawings are listed, newest first
        clickMenu(26);
        Dialog period = latestDialog();
        ((RadioButton) period.findViewById(R.id.drawings_period_filter_dialog_radio_all)).setChecked(true);
        period.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        // The period chosen in the dialog is stored in the prefs.
        assertEquals("ALL_DRAWINGS", Prefs.getInstance().getString("drawingsFilterEnum", null));
        assertTrue(contains(list, euromillions, LocalDate.of(2026, 12, 11)));
        Lottery2 lotto = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
        assertTrue(contains(list, lotto, LocalDate.of(2026, 12, 12)));

        // with the archive: the Lotto drawings before 2011 are read in, and dropped on leaving it
        clickMenu(26);
        period = latestDialog();
        ((RadioButton) period.findViewById(R.id.drawings_period_filter_dialog_radio_archive)).setChecked(true);
        period.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertTrue(contains(list, lotto, LocalDate.of(2010, 10, 20)));
        assertTrue(contains(list, lotto, LocalDate.of(2010, 10, 2)));
        // its line: numbers, Zusatzzahl 5, Superzahl 2, then the jackpot of 5 million
        Drawing archived = lotto.getDrawingOn(LocalDate.of(2010, 10, 2));
        // Checks the parsed archive line field by field: primary numbers, Zusatzzahl, Superzahl
        // and the next jackpot in millions.
        assertEquals("3,18,20,23,24,39 5 2 jackpot 5", archived.formatPrimaryNumbers(false) + " "
                + archived.getSecondaryNumbers()[0] + " " + ((BrileLiaDrawing) archived).getSuperZahl()
                + " jackpot " + archived.getNextJackpotMillions());
        clickMenu(26);
        period = latestDialog();
        ((RadioButton) period.findViewById(R.id.drawings_period_filter_dialog_radio_all)).setChecked(true);
        period.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertFalse(contains(list, lotto, LocalDate.of(2010, 10, 20)));
        // Leaving the archive deletes the pre-2011 drawings from the database too, not just from
        // the list.
        for (Drawing d : new DrawDatabase(app).getDrawings(lotto)) assertFalse(d.getDate().getYear() < 2011);

        // the lottery filter: Euromillions off
        clickMenu(25);
        Dialog filter = latestDialog();
        setFilterLines(filter, "Euromillions", false);
        filter.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertFalse(contains(list, euromillions, LocalDate.of(2026, 12, 11)));
        assertTrue(contains(list, lotto, LocalDate.of(2026, 12, 12)));
    }

    private static boolean contains(ListView list, Lottery2 lottery, LocalDate date) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Drawing d = (Drawing) list.getAdapter().getItem(i);
            if (d != null && d.getLottery() == lottery && d.getDate().equals(date)) return true;
        }
        return false;
    }

    @Test
    public void winningsOfTheStoredTicketFilterAndParticipation() {
        WinningsFragment winnings = tab(2, WinningsFragment.class);
        ListView list = winnings.getListView();
        // the ticket took part in both stored drawings; the end row follows
        assertEquals(3, list.getAdapter().getCount());
        String first = allText(row(list, 0));
        String second = allText(row(list, 1));
        // The two rows are told apart by the total line only the winning row shows, not by their
        // position.
        String won = first.contains("Gesamtgewinn") ? first : second;
        String lost = won == first ? second : first;
        // 1 June: 3 hits (15,00 €) and 4 hits (200,00 €)
        assertTrue(won, won.contains("15,00 €") && won.contains("200,00 €") && won.contains("215,00 €"));
        assertTrue(lost, lost.contains("kein Gewinn"));

        // only winnings
        clickMenu(24);
        Dialog filter = latestDialog();
        filter.findViewById(R.id.winnings_filter_only_winnings_radio_button).performClick();
        filter.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        // One result plus the end row remains.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Prefs.getInstance().getBoolean("gewinneFilterOn", false));

        // a result's participation details
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ParticipationActivity.class.getName(), intent.getComponent().getClassName());
        ParticipationActivity participation = Robolectric.buildActivity(ParticipationActivity.class, intent).setup().get();
        idle();
        String shown = allText(participation.getWindow().getDecorView());
        // The participation screen shows the drawing day and the hit count of each play.
        assertTrue(shown, shown.contains("Mi 01.06.22") && shown.contains("3 Richtige") && shown.contains("4 Richtige"));
    }

    /** Expanding a system play moves the rows below it; a tap on one of them answers for that row. */
    @Test
    public void participationRowBelowAnExpandedSystemPlay() throws Exception {
        // TestApp.ticket builds a one-week ticket on Wednesdays from the given first
        // participation; TestApp.play adds a play of the named type with the given numbers.
        Ticket ticket = TestApp.ticket(minilotto, LocalDate.of(2022, 6, 1), 1, DayOfWeek.WEDNESDAY);
        TestApp.play(ticket, "VOLL6", new int[]{3, 9, 15, 22, 30, 41});
        TestApp.play(ticket, "VOLL6", new int[]{1, 2, 4, 5, 6, 7});
        // The activity is built without extras, so the static field is what it shows.
        ParticipationActivity.participationTicket = new TicketResults(minilotto.getDrawingsLoader().parseDrawing(null,
                "20220601", "3,9,15,22,30", "", "0,20000,1500", "0,12,345", "0"), ticket);
        ParticipationActivity participation = Robolectric.buildActivity(ParticipationActivity.class).setup().get();
        RecyclerView results = participation.findViewById(R.id.participation_results_list);
        // RecyclerView only creates view holders during layout, and a 4000 px tall area is enough
        // for all rows to be bound.
        results.measure(0, 0);
        results.layout(0, 0, 720, 4000);
        // the first play's six rows come in below it: the second play moves from row 1 to row 7
        ((ParticipationViewHolder) results.findViewHolderForAdapterPosition(0)).expand.performClick();
        idle();
        results.measure(0, 0);
        // The expanded rows are laid out again, or the view holder at position 7 would not exist.
        results.layout(0, 0, 720, 4000);
        ((ParticipationViewHolder) results.findViewHolderForAdapterPosition(7)).mainLayout.performClick();
        // The dialog answers for the row that was tapped, the second play, which is collapsed.
        assertTrue(dialogText().contains(app.getString(R.string.participation_list_adapter_system_play_click_collapsed)));
    }

    private static Ticket[] storedTickets() {
        // Reads the tickets straight from the database, so the assertions check what was stored,
        // not what the list shows.
        return Lotteries.getInstance().getTickets(new DrawDatabase(RuntimeEnvironment.getApplication()), true);
    }

    private static Ticket storedTicket(String name) {
        for (Ticket t : storedTickets()) if (t.getName().equals(name)) return t;
        return null;
    }

    /** Clicks the row of the named ticket and returns the context menu it opens. */
    private static Dialog ticketMenu(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Ticket t = (Ticket) list.getAdapter().getItem(i);
            if (t != null && t.getName().equals(name)) {
                list.performItemClick(row(list, i), i, i);
                Dialog menu = latestDialog();
                // A tap on a ticket row must open the ticket context menu and no other dialog.
                assertTrue(menu instanceof TicketContextMenu);
                return menu;
            }
        }
        // No row holds a ticket of that name.
        throw new AssertionError("no ticket " + name);
    }

    private static String ticketNames(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Ticket t = (Ticket) list.getAdapter().getItem(i);
            // "|" stands for the null end row, so "Mini,|" means one ticket followed by the end
            // row.
            names.append(t == null ? "|" : t.getName() + ",");
        }
        return names.toString();
    }

    private TicketEditActivity startEditor() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<TicketEditActivity> cls = (Class<TicketEditActivity>) shadowOf(intent).getIntentClass();
        TicketEditActivity editor = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return editor;
    }

    @Test
    public void ticketsListAddContextMenuSortExportAndImport() throws Exception {
        TicketsFragment tickets = tab(3, TicketsFragment.class);
        // first visit: the tickets file on the SD card (written by the app on saving) is offered once
        AlertDialog offer = (AlertDialog) latestDialog();
        // Declining the offer leaves the list as stored.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ListView list = tickets.getListView();
        assertEquals("Mini,|", ticketNames(list));

        // add: FAB -> lottery selection -> delivery choice -> the lottery's editor
        tickets.getView().findViewById(R.id.tickets_view_new_ticket_button).performClick();
        Dialog selection = latestDialog();
        assertTrue(selection instanceof LotterySelectionDialog);
        View minilottoButton = null;
        for (int id : new int[]{R.id.lottery_selection_dialog_button0, R.id.lottery_selection_dialog_button1, R.id.lottery_selection_dialog_button2,
                R.id.lottery_selection_dialog_button3, R.id.lottery_selection_dialog_button4, R.id.lottery_selection_dialog_button5,
                R.id.lottery_selection_dialog_button6, R.id.lottery_selection_dialog_button7, R.id.lottery_selection_dialog_button8,
                R.id.lottery_selection_dialog_button9}) {
            // The ten selection buttons are scanned for the label equal to Minilotto's
            // description, trimmed of spaces around it.
            if (text(selection.getWindow().getDecorView(), id).trim().equals(minilotto.getDescription())) minilottoButton = selection.findViewById(id);
        }
        minilottoButton.performClick();
        Dialog delivery = latestDialog();
        assertTrue(delivery instanceof LottolandDeliveryDialog);
        delivery.findViewById(R.id.lottoland_delivery_or_not_save_only_button).performClick();
        TicketEditActivity editor = startEditor();
        assertEquals("MinilottoTicketActivity", editor.getClass().getSimpleName());
        // The "save only" choice starts the editor with the extra set to false.
        assertFalse(editor.getIntent().getBooleanExtra("lottolandSchein", true));
        editor.findViewById(R.id.ticket_view_cancel_button).performClick();
        assertTrue(editor.isFinishing());

        // copy: the editor holds the plays and a copy name; an empty name is refused
        ticketMenu(list, "Mini").findViewById(R.id.ticket_list_context_menu_copy_line).performClick();
        editor = startEditor();
        EditText name = editor.findViewById(R.id.ticket_view_ticket_name);
        assertEquals("Kopie von Mini", name.getText().toString());
        name.setText(" ");
        editor.findViewById(R.id.ticket_view_save_button).performClick();
        // A blank name is refused with a toast, and the editor stays open.
        assertEquals("Bitte geben Sie einen Namen für den Schein ein.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        name.setText("Abo");
        // Moves the first participation one day earlier, to the day before Mini's start, as
        // checked after the save.
        editor.findViewById(R.id.ticket_view_first_participation_previous).performClick();
        // as a subscription: no end
        ((Spinner) editor.findViewById(R.id.ticket_view_duration)).setSelection(4);
        editor.findViewById(R.id.ticket_view_save_button).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertTrue(storedTicket("Abo").isUnlimited());
        assertEquals(2, storedTicket("Abo").getPlays().size());
        // Two tickets plus the end row.
        assertEquals(3, list.getAdapter().getCount());

        assertEquals(LocalDate.of(2022, 5, 31), storedTicket("Abo").getFirstParticipation());
        // by next participation the running subscription comes first, by first participation the later start
        assertEquals("Abo,Mini,|", ticketNames(list));
        // Reorders the list by first participation, so the earlier-starting Mini comes first.
        clickMenu(28);
        assertEquals("Mini,Abo,|", ticketNames(list));

        // edit opens the editor on the ticket
        ticketMenu(list, "Mini").findViewById(R.id.ticket_list_context_menu_edit_line).performClick();
        editor = startEditor();
        assertEquals("Mini", ((EditText) editor.findViewById(R.id.ticket_view_ticket_name)).getText().toString());
        editor.finish();

        // end the subscription, a charge, a jackpot share
        assertEquals(View.GONE, ticketMenu(list, "Mini").findViewById(R.id.ticket_list_context_menu_terminate_abo_line).getVisibility());
        latestDialog().dismiss();
        ticketMenu(list, "Abo").findViewById(R.id.ticket_list_context_menu_terminate_abo_line).performClick();
        Dialog end = latestDialog();
        assertTrue(end instanceof LastParticipationDialog);
        end.findViewById(R.id.subscription_set_last_participation_radio_has_end).performClick();
        end.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertNotNull(storedTicket("Abo").getSubscriptionEnd());

        ticketMenu(list, "Abo").findViewById(R.id.ticket_list_context_menu_charge_line).performClick();
        Dialog charge = latestDialog();
        ((EditText) charge.findViewById(R.id.charge_value)).setText("2,50");
        charge.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        // "2,50" is stored in cents: 250.
        assertEquals(250, storedTicket("Abo").getCharge());

        ticketMenu(list, "Abo").findViewById(R.id.ticket_list_context_menu_share_line).performClick();
        Dialog share = latestDialog();
        ((EditText) share.findViewById(R.id.share_value)).setText("25");
        share.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        // "25" is taken as percent: a jackpot ratio of 0.25.
        assertEquals(0.25f, storedTicket("Abo").getJackpotRatio(), 0.0001f);

        // export one ticket: a chooser for a tickets file
        ticketMenu(list, "Mini").findViewById(R.id.ticket_list_context_menu_export_line).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_STREAM is the written file.
        Uri miniFile = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(miniFile.getPath()).length() > 0);

        // export all
        clickMenu(33);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        chooser = shadowOf(main).getNextStartedActivity();
        // This file holds both tickets, as stored before the deletions below, and is imported
        // again later.
        Uri allFile = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);

        // delete one ticket
        ticketMenu(list, "Abo").findViewById(R.id.ticket_list_context_menu_delete_line).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mini,|", ticketNames(list));
        assertNull(storedTicket("Abo"));

        // delete expired: the June 2022 ticket
        clickMenu(25);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Mini ended after one week, so nothing is left and the end row goes too.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, storedTickets().length);

        // the exported file put on the SD card as the tickets file is offered for import
        Files.copy(Paths.get(allFile.getPath()), Paths.get(Environment.getExternalStorageDirectory().getPath(), "LottoSchonReich/data/scheine.lot"),
                StandardCopyOption.REPLACE_EXISTING);
        // Leaving the tab and coming back makes the tickets tab look for the file again.
        tab(0, JackpotsFragment.class);
        list = tab(3, TicketsFragment.class).getListView();
        clickMenu(26);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The file exported before the deletions held Mini and Abo, so two tickets come back.
        assertEquals("2 Scheine hinzugefügt", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedTickets().length);

        // a tickets file opened with the app (VIEW intent): the app starts on the tickets tab and imports it
        ticketMenu(list, "Mini").findViewById(R.id.ticket_list_context_menu_delete_line).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(storedTicket("Mini"));
        main = start(new Intent(Intent.ACTION_VIEW).setDataAndType(miniFile, "application/json"));
        // The launch with the file opens on the tickets tab, index 3.
        assertEquals(3, main.getSupportActionBar().getSelectedNavigationIndex());
        idle();
        assertNotNull(storedTicket("Mini"));
        // Only Mini was missing, so the import brings the count back to two.
        assertEquals(2, storedTickets().length);
    }

    @Test
    public void developerMenuDownloadsTestTicketsIntoTheApp() throws Exception {
        int port = server.start(Paths.get("stubs/server/data"));
        Prefs.getInstance().putString("testTicketsUrl", "http://127.0.0.1:" + port + "/lotto_ticket_files/");
        // The flag file turns developer mode on; it is only read at a start, so the main screen is
        // launched again.
        AppStorage.createDevEnabledFlag();
        main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        tab(3, TicketsFragment.class);
        // the tickets file the app wrote itself is offered first: declined
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // one button per file, each served as a tickets file; one with a blank and an umlaut in its name
        clickMenu(13);
        Dialog files = latestDialog();
        assertTrue(files instanceof DownloadTestTicketsDialog);
        View button = null;
        int offered = 0;
        // The file buttons share the parent of the first button; hidden ones are skipped.
        ViewGroup buttons = (ViewGroup) files.findViewById(R.id.test_tickets_dialog_button0).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getVisibility() != View.VISIBLE) continue;
            String name = allText(buttons.getChildAt(i)).trim();
            // Each button label is the name of a file in the stub server folder, which must hold
            // at least one ticket.
            String served = new String(Files.readAllBytes(Paths.get("stubs/server/data/lotto_ticket_files", name)), StandardCharsets.UTF_8);
            assertTrue(name, TicketJson.ticketsFromJson(new JSONObject(served)).length > 0);
            offered++;
            if (name.equals("Temporäre Testscheine")) button = buttons.getChildAt(i);
        }
        assertEquals(10, offered);
        button.performClick();
        assertTrue(dialogText(), dialogText().contains("Download of test tickets started."));
        // The download runs on DelayedCall threads, each awaited for at most 10 s, so the file
        // exists before the import.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DelayedCall) thread.join(10000);
        }

        // back on the tickets list, its folder icon imports them
        latestDialog().dismiss();
        tab(0, JackpotsFragment.class);
        tab(3, TicketsFragment.class);
        clickMenu(26);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The downloaded file holds two tickets, and with Mini the database has three.
        assertEquals("2 Scheine hinzugefügt", ShadowToast.getTextOfLatestToast());
        assertNotNull(storedTicket("Temporär Lotto"));
        assertEquals(2, storedTicket("Temporär Lotto").getPlays().size());
        assertNotNull(storedTicket("Temporär Minilotto"));
        assertEquals(3, storedTickets().length);
    }

    /** Picks a date in the DatePickerDialog that the date field opens. */
    private static void pickDate(Dialog filter, int field, int year, int month, int day) {
        filter.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePickerDialog counts months from 0, so January is 0 and the given month is moved down
        // by one.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void balanceOfTheTicketForAPeriodDetailsAndShareText() {
        BalanceFragment balance = tab(4, BalanceFragment.class);
        View view = balance.getView();
        // all data: winnings 15,00 + 200,00; costs 2 plays x 7 drawings x 0,40
        assertEquals("215,00 €", text(view, R.id.balance_total_winnings_value).replace('\u00a0', ' '));
        assertEquals("5,60 €", text(view, R.id.balance_total_costs_value).replace('\u00a0', ' '));
        // Balance = winnings − costs: 215,00 − 5,60 = 209,40 €.
        assertEquals("209,40 €", text(view, R.id.balance_total_balance_value).replace('\u00a0', ' '));
        assertEquals("Bilanz (2 Teilnahmen 2 Ziehungen)", text(view, R.id.balance_total_balance_label));

        // another period, 2 to 30 June 2022: the first drawing and the purchase lie before it
        clickMenu(26);
        Dialog filter = latestDialog();
        ((Spinner) filter.findViewById(R.id.balance_filter_time_period_spinner)).setSelection(5);
        idle();
        pickDate(filter, R.id.balance_filter_date_from, 2022, 6, 2);
        pickDate(filter, R.id.balance_filter_date_to, 2022, 6, 30);
        // a start after the end is refused
        pickDate(filter, R.id.balance_filter_date_from, 2022, 7, 1);
        filter.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertEquals("Ungültiger Zeitraum: Das Startdatum liegt nach dem Enddatum.", ShadowToast.getTextOfLatestToast());
        // The refused filter stays open, so the same dialog can be used to correct the dates.
        assertTrue(filter.isShowing());
        pickDate(filter, R.id.balance_filter_date_from, 2022, 6, 2);
        filter.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertEquals("0,00 €", text(view, R.id.balance_total_winnings_value).replace('\u00a0', ' '));
        assertEquals("0,00 €", text(view, R.id.balance_total_costs_value).replace('\u00a0', ' '));
        // The one stored drawing inside the range is the later one.
        assertTrue(text(view, R.id.balance_total_balance_label).endsWith(" 1 Ziehung)"));

        // back to all data; the ticket's balance screen and its share text
        clickMenu(26);
        filter = latestDialog();
        ((Spinner) filter.findViewById(R.id.balance_filter_time_period_spinner)).setSelection(0);
        filter.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        ListView list = balance.getListView();
        // The first balance row belongs to the one stored ticket and opens its balance screen.
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketBalanceActivity.class.getName(), intent.getComponent().getClassName());
        TicketBalanceActivity ticketBalance = Robolectric.buildActivity(TicketBalanceActivity.class, intent).setup().get();
        idle();
        String shown = allText(ticketBalance.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Kosten\n5,60 €\nGewinne\n215,00 €\nBilanz (2 Teilnahmen)\n209,40 €"));

        // share: a mail app is offered, it gets the text
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.ComposeActivity";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        // Registers one activity that handles text/plain ACTION_SEND, so the share dialog lists
        // exactly one target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        assertTrue(shadowOf(ticketBalance).clickMenuItem(1));
        Dialog share = latestDialog();
        ListView targets = share.findViewById(R.id.share_action_provider_list_view);
        assertEquals(1, targets.getAdapter().getCount());
        targets.performItemClick(row(targets, 0), 0, 0);
        Intent sent = shadowOf(ticketBalance).getNextStartedActivity();
        assertEquals("org.example.mail.ComposeActivity", sent.getComponent().getClassName());
        String shared = sent.getStringExtra(Intent.EXTRA_TEXT).replace('\u00a0', ' ');
        // The share text lists costs, winnings and balance, then each winning day with its amount.
        assertEquals("Minilotto: Mini\nKosten: 5,60 €\nGewinne: 215,00 €\nBilanz: 209,40 €\n\nGewinne\nMi 1. Juni 2022: 215,00 €", shared);
    }

    @Test
    public void balanceWhileRebuiltAfterTheLastTicketAndWithoutSelection() {
        BalanceFragment balance = tab(4, BalanceFragment.class);
        View view = balance.getView();
        // "select all" while the balances are rebuilt
        balance.clearBalances();
        clickMenu(24);

        // the last ticket deleted: back on the tab, the totals are cleared
        new DrawDatabase(app).deleteTicket(storedTicket("Mini"));
        // Leaving the tab and coming back makes the balance tab refresh from the database.
        tab(2, WinningsFragment.class);
        tab(4, BalanceFragment.class);
        assertEquals("0,00 €", text(view, R.id.balance_total_winnings_value).replace('\u00a0', ' '));

        // the ticket's balance screen started without a selected ticket: nothing to share
        BalanceFragment.selectedBalance = null;
        // Without a selected balance the screen must still open, and its share item must report
        // that it did nothing.
        TicketBalanceActivity ticketBalance = Robolectric.buildActivity(TicketBalanceActivity.class).setup().get();
        idle();
        assertFalse(shadowOf(ticketBalance).clickMenuItem(1));
    }

    /** Clicks the menu item and returns the activity it starts, created and shown. */
    private Activity startedBy(int menuItem, Class<? extends Activity> expected) {
        clickMenu(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a new activity, since Robolectric records starts
        // without running them.
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void overflowMenuOpensSettingsInfoHelpRecommendUpdateAndDeveloperScreens() throws Exception {
        startedBy(1, NotificationActivity.class);
        startedBy(2, PreferencesActivity.class);

        clickMenu(3);
        // The info item shows a dialog instead of starting an activity.
        assertTrue(latestDialog() instanceof InfoBoxDialog);
        latestDialog().dismiss();

        // help: the raw HTML page, copied to a file and shown in the web view
        HelpViewActivity help = (HelpViewActivity) startedBy(4, HelpViewActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.endsWith(".html"));
        // The loaded URL must point to an existing, non-empty HTML file.
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);

        clickMenu(7);
        Dialog recommend = latestDialog();
        assertTrue(recommend instanceof ShareDialog);
        recommend.dismiss();

        // a newer version announced by the server: the update item, then the update screen
        assertNull(menu().findItem(6));
        Prefs.getInstance().putInt("codeNewestAppVersion", 999999);
        // Changing tabs rebuilds the menu, so the update item appears.
        tab(1, DrawingsFragment.class);
        startedBy(6, AppUpdateActivity.class);

        // developer mode (the developer settings' flag file), after a new start
        assertNull(menu().findItem(11));
        AppStorage.createDevEnabledFlag();
        main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        startedBy(11, DeveloperSettingsActivity.class);
        startedBy(17, TestExecutorActivity.class);
        startedBy(20, TestLogsViewActivity.class);
    }
}
