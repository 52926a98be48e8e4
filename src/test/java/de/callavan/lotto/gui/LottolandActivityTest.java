/*
 * Runs the app under Robolectric against a local HTTP server and follows a ticket through online
 * delivery. The ticket starts in the jackpots tab's play-now dialog, goes through the vendor
 * page's cart URL and its redirected return, and ends in the tickets tab. startApp copies the
 * fixture tree into a fresh folder, serves it, points the preferences at that server and waits for
 * the provider's loader threads. The tests then chain playNow or quickTip, which open the vendor
 * activity, with checkout, which does the WebView's fetch and swaps main for the activity the
 * return starts. State shared between steps: the main field, the static LottolandActivity.ticket
 * and the ticket database, which stored reads afresh on each call. setPaid must come before
 * checkout for its payment to be in that return.
 */
package de.callavan.lotto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.db.tables.DatabaseHelper;
import app.db.tables.DrawDatabase;
import app.db.tables.PromoAction;
import app.keno.KenoTicket;
import app.lottery.provider.PromoActionStore;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import de.callavan.lotto.R;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.lottery.gui.beltemex.BeltemexHelpDialog;
import de.callavan.lotto.lottery.gui.beltemex.BeltemexTicketActivity;
import de.callavan.lotto.lottery.gui.germankeno.KenoPlayNowDialog;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Online delivery through the vendor, from the running app: "play now" quick tip, the
 * vendor's cart and return, the verification against the order, promo actions. The vendor is the
 * stand-in server; the test does the WebView's part (fetching the cart, handing over the return).
 */
@RunWith(RobolectricTestRunner.class)
public class LottolandActivityTest {

    /**
     * Supplies temporary folders and the HTTP server; start(data) serves the copied tree and
     * returns the port the URLs are built on.
     */
    @Rule
    public TestApp.Server server = new TestApp.Server();

    private Application app;
    private Prefs prefs;
    private String serverUrl;
    /**
     * Folder of order files the server answers order lookups from. The verification test drops a
     * copy here named after a new ticket's uid.
     */
    private Path orders;
    private Lottery2 lotto;
    /**
     * Replaced by checkout with the activity the vendor's return starts, so tab and menu helpers
     * always act on the current screen.
     */
    private LottoMainActivity main;

    @Before
    public void startApp() throws Exception {
        app = TestApp.start();
        prefs = Prefs.getInstance();
        LottoProvider.clearCurrentLottoProvider();
        // AsyncTasks run at once on the calling thread, so their results are in place when the
        // test idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted before launch, so the app's storage permission checks pass without a request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The lottery playNow and stored work with. clickPlayNow compares lotteries by reference,
        // so this looked-up instance is used throughout.
        lotto = Lotteries.getInstance().getLotteryByInternalName("BrileLia");

        Path data = server.newFolder("data").toPath();
        Path source = Paths.get("stubs/server/data");
        // Files.walk visits a directory before its contents, so each folder exists before its
        // files are copied into it. The empty relative path of the root maps to data itself, which
        // createDirectories accepts.
        try (Stream<Path> files = Files.walk(source)) {
            // The cast turns the stream into an Iterable, so a checked IOException from Files.copy
            // propagates out of the loop; inside a forEach lambda it could not.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(source.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        orders = data.resolve("api/client/v1/orders");
        // Every URL the tests build or expect is based on this address.
        serverUrl = "http://127.0.0.1:" + server.start(data);
        // Each key and value from TestApp.serverPreferences is written as a string preference, so
        // the app's requests go to the local server.
        TestApp.serverPreferences(serverUrl).forEach(prefs::putString);
        // the production price list address is fixed in the code; the developer setting takes them from the stand-in
        prefs.putBoolean("lottolandUseTestPricelists", true);
        prefs.putString("lottolandTestPricelistUrl", serverUrl + "/api/lotteries/");
        // Launches as from the home screen, through InitialSettingsActivity; start waits and
        // returns the LottoMainActivity that follows.
        main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, InitialSettingsActivity.class.getName()));
    }

    /** As AppStart: the launcher, then LottoMainActivity; the price lists load on the provider's thread. */
    private LottoMainActivity start(Intent launch) throws Exception {
        // Threads alive before the launch are skipped afterwards. Only new threads whose class is
        // nested in LottoProvider (name prefix "LottoProvider$") are joined, each for up to 20
        // seconds, so the price lists are in place before costs are read. A thread that has
        // already ended returns from join at once.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        LottoMainActivity activity = TestApp.launch(launch);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getClass().getName().startsWith(LottoProvider.class.getName() + "$")) t.join(20000);
        }
        return activity;
    }

    private static void idle() {
        // Runs every task posted to the main looper that is due now.
        ShadowLooper.idleMainLooper();
    }

    private <T extends Fragment> T tab(int position, Class<T> cls) {
        return TestApp.tab(main, position, cls);
    }

    private Menu menu() {
        return TestApp.menu(main);
    }

    private void clickMenu(int id) {
        Menu menu = menu();
        // The item must exist before the action runs, and performIdentifierAction must report it
        // as handled.
        assertNotNull("menu item " + id, menu.findItem(id));
        assertTrue(menu.performIdentifierAction(id, 0));
        idle();
    }

    private Ticket stored(long uid) {
        // Reads the lottery's tickets from the database on each call, so it reflects the last
        // saved state. It returns null when no ticket has the uid.
        for (Ticket t : new DrawDatabase(app).getTickets(lotto)) {
            if (t.getUid() == uid) return t;
        }
        return null;
    }

    /** Jackpots tab: the lottery's row's "play now"; returns the dialog it shows. */
    private Dialog clickPlayNow(Lottery2 lottery) {
        ListView list = tab(0, JackpotsFragment.class).getListView();
        View row = null;
        // Every row is checked and the last match wins. The row view is built by getView with no
        // convert view, detached from the list, and its button still fires the click handler.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TicketSummaryLoader.TicketSummary item = (TicketSummaryLoader.TicketSummary) list.getAdapter().getItem(i);
            if (item != null && item.lottery == lottery) row = list.getAdapter().getView(i, null, list);
        }
        assertNotNull("no row of " + lottery.getCode(), row);
        row.findViewById(R.id.jackpots_row_play_now_button).performClick();
        idle();
        // The dialog the play-now button opened: Robolectric's latest shown dialog, possibly one
        // opened earlier if the click showed none.
        return ShadowDialog.getLatestDialog();
    }

    /** The 6 aus 49 row's "play now", two quick tips; returns the vendor page it opens. */
    private LottolandActivity playNow(String expectedCosts) {
        Dialog dialog = clickPlayNow(lotto);
        assertTrue(dialog instanceof PlayNowDialog);
        ((Spinner) dialog.findViewById(R.id.play_now_no_plays_spinner)).setSelection(1);
        return quickTip(dialog, expectedCosts);
    }

    /** The quick tip with the costs shown; returns the vendor page it opens. */
    private LottolandActivity quickTip(Dialog dialog, String expectedCosts) {
        // Advances the main looper's clock by two seconds and runs what falls due, so delayed
        // updates of the costs line are done before it is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(expectedCosts, ((TextView) dialog.findViewById(R.id.play_now_quicktipp_costs)).getText().toString());
        dialog.findViewById(R.id.play_now_quicktipp_button).performClick();
        idle();
        // getNextStartedActivity pops the queued intent. Robolectric does not start it, so the
        // vendor activity is built and set up by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LottolandActivity.class.getName(), next.getComponent().getClassName());
        LottolandActivity vendor = Robolectric.buildActivity(LottolandActivity.class, next).setup().get();
        idle();
        return vendor;
    }

    /** The WebView's part: loads the cart (no redirects followed) and hands the return to the page's client. */
    private void checkout(LottolandActivity vendor) throws Exception {
        WebView web = vendor.findViewById(R.id.lottoland_web_view);
        // The last URL loaded into the page's WebView is the cart address; it is fetched directly,
        // as the WebView would.
        HttpURLConnection cart = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects off the 302 and its Location header stay visible; that header is the
        // vendor's return URL.
        cart.setInstanceFollowRedirects(false);
        assertEquals(302, cart.getResponseCode());
        // The page's client must claim the return URL by returning true, and must start the main
        // activity, which the next assertion requires.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cart.getHeaderField("Location")));
        Intent next = shadowOf(vendor).getNextStartedActivity();
        assertNotNull("the return restarts nothing", next);
        main = Robolectric.buildActivity(LottoMainActivity.class, next).setup().get();
        idle();
        // Index 3 is the tickets tab, which tab(3, TicketsFragment.class) also uses.
        assertEquals("tab", 3, main.getSupportActionBar().getSelectedNavigationIndex());
    }

    private void setPaid(String cost) throws Exception {
        // The cost is sent as a raw string, so "300" and "3,00" test how the app reads the cost in
        // the return. The server's answer applies to the next checkout.
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + "/_test/checkout?paid=true&cost=" + cost).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    private String latestAlert() {
        // Null only when no alert was ever shown; otherwise the message of the latest one, which
        // may date from an earlier step of the same test.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void quickTipIsPricedSavedAndSentToTheCartAndAnUnpaidReturnLeavesItUndelivered() throws Exception {
        // price list 6 aus 49: 120 cents a line, 60 cents fee: 2 x 120 + 60
        LottolandActivity vendor = playNow(AppUtils.formatEuroCents(300));
        // The static field holds the ticket the vendor page was opened for; stored reads its saved
        // copy.
        Ticket ticket = LottolandActivity.ticket;
        Ticket saved = stored(ticket.getUid());
        assertNotNull("quick tip not saved", saved);
        // State 1 is what the tests find after the cart is opened and after a refused return;
        // state 2 follows a paid or verified one.
        assertEquals(1, saved.getLlState());
        assertEquals(2, saved.getPlays().size());
        assertEquals(Texts.formatText(R.string.play_now_quicktipp_ticket_name, AppUtils.formatLocalDate(ZoneTimeUtil.getToday())), saved.getName());
        String cart = shadowOf((WebView) vendor.findViewById(R.id.lottoland_web_view)).getLastLoadedUrl();
        assertTrue(cart, cart.startsWith(serverUrl + "/warenkorb?tickets="));
        // The order parameter o carries the ticket's uid, which ties the vendor's return and the
        // later order lookup to this ticket.
        assertTrue(cart, cart.endsWith("&pid=YOUR_PARTNER_ID&o=" + ticket.getUid()));

        checkout(vendor);
        // the vendor's unpaid return has no cost: dropped, the ticket stays "delivery tried"
        assertEquals(1, stored(ticket.getUid()).getLlState());
        assertNull(prefs.getString("actionViewIntentUri", null));
    }

    @Test
    public void kenoQuickTipIsPricedWithStakeAndPlus5AndBeltemexPlayNowOpensItsEditor() throws Exception {
        // Keno: 2 plays of 6 numbers at a 2 euro stake with Plus 5; price list: a line 100 cents
        // a euro of stake, fee 50, Plus 5 75 once: 2 x 200 + 50 + 75
        Lottery2 keno = Lotteries.getInstance().getLotteryByInternalName("Keno");
        Dialog dialog = clickPlayNow(keno);
        assertTrue(dialog instanceof KenoPlayNowDialog);
        ((Spinner) dialog.findViewById(R.id.play_now_no_plays_spinner)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.keno_play_now_predictions_per_play_spinner)).setSelection(4);
        ((Spinner) dialog.findViewById(R.id.keno_play_now_stake_per_play_spinner)).setSelection(1);
        dialog.findViewById(R.id.keno_play_now_plus5).performClick();
        // 2 × (100 × 2) + 50 + 75 = 525 cents.
        LottolandActivity vendor = quickTip(dialog, AppUtils.formatEuroCents(525));
        KenoTicket saved = (KenoTicket) new DrawDatabase(app).getTickets(keno)[0];
        assertEquals(LottolandActivity.ticket.getUid(), saved.getUid());
        assertEquals(1, saved.getLlState());
        assertEquals(200, saved.getStakePerPlay());
        // The Plus 5 number must fit five digits, as the cart entry pads it to five places.
        assertTrue("Plus 5 number", saved.getTicketNo() >= 0 && saved.getTicketNo() <= 99999);
        assertEquals(2, saved.getPlays().size());
        // Counts distinct numbers between 1 and 70 in each play; six means six distinct in-range
        // numbers.
        for (Play play : saved.getPlays()) assertEquals(6, Arrays.stream(play.getPrimNumbers()).filter(n -> n >= 1 && n <= 70).distinct().count());
        // in the cart: Keno ("GK") for 1 day ("01") at stake 2 ("02") with the Plus 5 number
        String cart = shadowOf((WebView) vendor.findViewById(R.id.lottoland_web_view)).getLastLoadedUrl();
        // For example, ticket number 4711 gives "GK010204711" in the cart.
        assertTrue(cart, cart.contains("GK0102" + String.format("%05d", saved.getTicketNo())) && cart.endsWith("&o=" + saved.getUid()));

        // Beltemex, sold from 1 January to its drawing (put on 31 December, 23:59 here), shown
        // through the lottery filter: its "play now" opens the help dialog and from it the editor
        prefs.putInt("beltemexStartTicketSellingMonth", 1);
        prefs.putInt("beltemexDrawingDay", 31);
        prefs.putInt("lottolandDeadlineBeltemexHour", 23);
        prefs.putInt("lottolandDeadlineBeltemexMin", 59);
        Lottery2 beltemex = Lotteries.getInstance().getLotteryByInternalName("Beltemex");
        // The add-lottery button opens the lottery filter dialog.
        tab(0, JackpotsFragment.class).getView().findViewById(R.id.jackpots_view_add_lottery_button).performClick();
        idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup lines = filter.findViewById(R.id.lotteries_filter_dialog_main_layout);
        // Finds the line whose label starts with the lottery's description and clicks its first
        // child, the check box.
        for (int i = 0; i < lines.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) lines.getChildAt(i);
            // (the dialog numbers its check boxes: the line's first view)
            if (((TextView) line.findViewById(R.id.drawings_lotteries_filter_lottery_line_label)).getText().toString().startsWith(beltemex.getDescription()))
                line.getChildAt(0).performClick();
        }
        filter.findViewById(R.id.dialog_ok_button).performClick();
        idle();
        Dialog help = clickPlayNow(beltemex);
        assertTrue(help instanceof BeltemexHelpDialog);
        // The dialog is closed after starting the editor, so the help step does not stay on
        // screen.
        assertFalse("the help dialog is left open", help.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BeltemexTicketActivity.class.getName(), next.getComponent().getClassName());
        BeltemexTicketActivity editor = Robolectric.buildActivity(BeltemexTicketActivity.class, next).setup().get();
        // The editor opened from play-now shows the save-for-delivery label on its save button.
        assertEquals("for delivery", Texts.getText(R.string.beltemex_ticket_save_button_deliver), ((Button) editor.findViewById(R.id.ticket_view_save_button)).getText().toString());
    }

    @Test
    public void paidReturnMarksDeliveredAWrongCostIsRefusedAndVerificationAgainstTheOrderSucceeds() throws Exception {
        // The server's next return carries payment with cost 300, which matches the ticket's
        // price.
        setPaid("300");
        checkout(playNow(AppUtils.formatEuroCents(300)));
        Ticket paid = stored(LottolandActivity.ticket.getUid());
        assertEquals(2, paid.getLlState());
        assertEquals(300, paid.getCostAndCharge());
        // The confirmation alert names the lottery's description and the ticket's name.
        assertEquals(Texts.formatText(R.string.tickets_fragment_ll_confirmation, lotto.getDescription(), paid.getName()), latestAlert());

        // The same price written with a decimal comma; the ticket's state stays 1.
        setPaid("3,00");
        checkout(playNow(AppUtils.formatEuroCents(300)));
        long uid = LottolandActivity.ticket.getUid();
        assertEquals("a return with a wrong cost is refused", 1, stored(uid).getLlState());

        // the vendor has the order (two lines, 300 cents); a tap on the row asks for it
        Files.copy(orders.resolve("1797325200000"), orders.resolve(Long.toString(uid)), StandardCopyOption.REPLACE_EXISTING);
        TicketsFragment tickets = tab(3, TicketsFragment.class);
        ListView list = tickets.getListView();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Ticket t = (Ticket) list.getAdapter().getItem(i);
            if (t != null && t.getUid() == uid) position = i;
        }
        assertTrue(position >= 0);
        // A click on the ticket's row sends the order lookup that verifies it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        Ticket verified = stored(uid);
        assertEquals(2, verified.getLlState());
        assertEquals("cost taken from the order", 300, verified.getCostAndCharge());
    }

    @Test
    public void promoActionIsResolvedIntoTicketsFromTheMenu() throws Exception {
        // a promo cart (PopupDialog "llCart") stored two minutes ago; the vendor's order 103000 holds
        // a delivered 6 aus 49 and a delivered Calvoro ticket
        PromoAction action = new PromoAction();
        // The uid doubles as the vendor's order number, which the server's fixtures answer with
        // two delivered tickets.
        action.uid = "103000";
        action.name = "Xmas";
        action.created = ZoneTimeUtil.getNow().minusMinutes(2);
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Stored straight into the database; the connection is closed before the app reads it
        // again.
        helper.storePromoAction(action, db);
        db.close();

        // The tickets tab is shown first so menu item 31 is in the options menu.
        tab(3, TicketsFragment.class);
        // Menu item 31, which the last assertion expects to disappear once the action is resolved.
        clickMenu(31);

        Lottery2 calvoro = Lotteries.getInstance().getLotteryByInternalName("Calvoro");
        Ticket[] lottoTickets = new DrawDatabase(app).getTickets(lotto);
        Ticket[] calvoroTickets = new DrawDatabase(app).getTickets(calvoro);
        assertEquals(1, lottoTickets.length);
        assertEquals(1, calvoroTickets.length);
        assertEquals(Texts.formatText(R.string.quicktipp_tickets_resolver_ticket_name, lotto.getDescription()), lottoTickets[0].getName());
        assertEquals("Xmas", lottoTickets[0].getLlName());
        assertEquals(2, lottoTickets[0].getLlState());
        // The Calvoro ticket's cost comes from the order: 260 cents.
        assertEquals(260, calvoroTickets[0].getCostAndCharge());
        // The success alert counts the two tickets and names the action.
        assertEquals(Texts.formatText(R.string.async_request_promo_action_tickets_success2, 2, "Xmas"), latestAlert());
        // the action is done: gone from the store and from the menu
        assertNull(PromoActionStore.getInstance().loadPromoAction(app, "103000"));
        assertNull(menu().findItem(31));
    }

    /** The play-now dialog's drawing date: a drawing a year or a month and a day ahead is no "Heute" or "Morgen". */
    @Test
    public void drawingDateFarAheadIsNotNamedRelative() {
        org.threeten.bp.LocalDateTime now = ZoneTimeUtil.toDeviceZone(org.threeten.bp.LocalDateTime.now());
        // A year ahead has today's day and month, and a month and a day ahead usually has
        // tomorrow's day of month. Neither date is today or tomorrow, so neither may be labelled
        // with those words.
        for (org.threeten.bp.LocalDateTime later : new org.threeten.bp.LocalDateTime[]{now.plusYears(1), now.plusMonths(1).plusDays(1)}) {
            String shown = AppUtils.formatDateWithWeekday(later, true, true);
            assertFalse(shown, shown.startsWith(Texts.getText(R.string.misc_today)) || shown.startsWith(Texts.getText(R.string.misc_tomorrow)));
        }
    }
}
