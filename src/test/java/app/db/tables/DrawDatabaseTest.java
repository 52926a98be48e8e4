/*
 * Round-trip tests of DrawDatabase for each lottery type. Tickets are built with every common
 * field, saved, read back, compared as adapter JSON, renamed and deleted. A child ticket must go
 * when its parent is deleted or unlinked. Drawing pairs are stored, reloaded through the Lotteries
 * singleton and cleared. Each test starts from a fresh app with storage and loads the singleton's
 * tickets and drawings from the new database. JSON and ContentValues from LotteryDbAdapterFactory
 * adapters serve as the comparison form.
 */
package app.db.tables;

import android.app.Application;
import android.content.ContentValues;

import app.beltemex.BelteMexDrawing;
import app.beltemex.BelteMexTicket;
import app.brilelia.BrileLiaDrawing;
import app.brilelia.LottoPlay;
import app.brilelia.LottoTicket;
import app.calvoro.CalvoroDrawing;
import app.games.cash4life.Cash4lifeDrawing;
import app.keno.KenoDrawing;
import app.keno.KenoTicket;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppStorage;
import lottery.euromillions.EuromillionsDrawing;
import lottery.megamillions.MegaMillionsDrawing;
import lottery.megamillions.MegaMillionsPlay;
import lottery.minilotto.MinilottoDrawing;
import lottery.powerball.PowerballBet;
import lottery.powerball.PowerballDrawing;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Tickets and drawings through DrawDatabase, as the screens and downloaders call it, on
 * Robolectric's SQLite after the app's own start-up (LauncherActivity / MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawDatabaseTest {

	/**
	 * Opened per test in startApp; every save and read in the tests goes through it.
	 */
	private DrawDatabase db;

	@Before
	public void startApp() {
		Application app = TestApp.startWithStorage();
		db = new DrawDatabase(app);
		// Refreshing here makes the singleton's lists come from this database before any test
		// reads them.
		Lotteries.getInstance().refreshTickets(db);
		Lotteries.getInstance().refreshDrawings(db);
	}

	/** One row per lottery: its code, a drawing day, one play, the extras and how they read back. */
	private static Object[] row(String code, LocalDate first, DayOfWeek day, int[] prim, int[] sec,
			Consumer<Ticket> extras, Function<Ticket, String> readExtras, String expectedExtras) {
		// The array's order fixes the indexes read in the test: r[0] code, r[1] first day, r[2]
		// weekday, r[3] and r[4] numbers, r[5] setup, r[6] reader, r[7] expected text.
		return new Object[]{code, first, day, prim, sec, extras, readExtras, expectedExtras};
	}

	@SuppressWarnings("unchecked")
	@Test
	public void ticketOfEachLotteryIsStoredLoadedUpdatedAndDeleted() throws Exception {
		// Each row's setup lambda sets the fields only that lottery has, and its reader lambda
		// turns them back into text for comparison with the expected string.
		Object[][] rows = {
			row("BrileLia", LocalDate.of(2024, 1, 6), DayOfWeek.SATURDAY, new int[]{3, 18, 20, 23, 24, 39}, null,
				t -> {
					LottoTicket lt = (LottoTicket) t;
					lt.setTicketNo(1234567); // Spiel 77 on Wednesday, Super 6 on Saturday, GlücksSpirale
					lt.setSpiel77Wed(true);
					lt.setSuper6Sat(true);
					lt.setGluecksSpirale(true);
					lt.setGsShareDivisor(2);
					LottoPlay p = (LottoPlay) t.getPlays().get(0);
					p.setTotalShares(4);
					p.setSelectedShares(2);
					p.setSuperzahl(7);
				},
				t -> {
					LottoTicket lt = (LottoTicket) t;
					LottoPlay p = (LottoPlay) t.getPlays().get(0);
					// The five flags are joined without separators; only the two flags set above
					// and the last one may read true, giving truefalsefalsetruetrue.
					return lt.getTicketNo() + " " + lt.isSpiel77Wed() + lt.isSpiel77Sat() + lt.isSuper6Wed()
							+ lt.isSuper6Sat() + lt.isGluecksSpirale() + " " + lt.getGsShareDivisor()
							+ " " + p.getTotalShares() + "/" + p.getSelectedShares() + "/" + p.getSuperzahl();
				}, "1234567 truefalsefalsetruetrue 2 4/2/7"),
			row("Keno", LocalDate.of(2024, 1, 8), DayOfWeek.MONDAY, new int[]{5, 6, 8, 15, 19, 28}, null,
				t -> { ((KenoTicket) t).setStakePerPlay(500); t.setTicketNo(39666); }, // stake, Plus 5
				t -> ((KenoTicket) t).getStakePerPlay() + " " + t.getTicketNo(), "500 39666"),
			row("Calvoro", LocalDate.of(2024, 1, 5), DayOfWeek.FRIDAY, new int[]{11, 12, 41, 45, 47}, new int[]{6, 7},
				t -> { }, t -> "", ""),
			row("Euromillions", LocalDate.of(2024, 1, 5), DayOfWeek.FRIDAY, new int[]{5, 17, 19, 24, 43}, new int[]{1, 4},
				t -> { }, t -> "", ""),
			row("Megamillions", LocalDate.of(2024, 1, 6), DayOfWeek.SATURDAY, new int[]{4, 29, 37, 68, 69}, new int[]{10},
				t -> ((MegaMillionsPlay) t.getPlays().get(0)).setMegaplierEnabled(true),
				t -> "" + ((MegaMillionsPlay) t.getPlays().get(0)).isMegaplierEnabled(), "true"),
			row("Powerball", LocalDate.of(2024, 1, 7), DayOfWeek.SUNDAY, new int[]{21, 27, 40, 49, 52}, new int[]{19},
				t -> ((PowerballBet) t.getPlays().get(0)).setPowerplayEnabled(true), // Power Play
				t -> "" + ((PowerballBet) t.getPlays().get(0)).isPowerplayEnabled(), "true"),
			row("Minilotto", LocalDate.of(2024, 1, 8), DayOfWeek.MONDAY, new int[]{10, 15, 24, 36, 40}, null,
				t -> { }, t -> "", ""),
			row("Cash4lifeDaily", LocalDate.of(2024, 1, 8), DayOfWeek.MONDAY, new int[]{7, 17, 29, 36, 40}, new int[]{1},
				t -> { t.setDurationInWeeks(0); t.setSubscriptionEnd(LocalDate.of(2024, 2, 5)); }, // subscription
				t -> "" + t.getSubscriptionEnd(), "2024-02-05"),
			row("Beltemex", LocalDate.of(2024, 12, 22), null, null, null, // five digits and a share, no plays
				t -> { t.setTicketNo(44078); ((BelteMexTicket) t).setShareDivisor(10); },
				t -> t.getTicketNo() + " " + ((BelteMexTicket) t).getShareDivisor(), "44078 10"),
		};
		// Each lottery runs save, load, update and delete in turn; the delete at the end leaves
		// the next iteration's ticket as the only one stored, which the index 0 reads rely on.
		for (Object[] r : rows) {
			Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName((String) r[0]);
			Ticket ticket = newTicket((String) r[0], (LocalDate) r[1], (DayOfWeek) r[2], (int[]) r[3], (int[]) r[4]);
			((Consumer<Ticket>) r[5]).accept(ticket);

			db.saveTicket(ticket);
			Ticket[] loaded = db.getTickets(lottery);
			assertEquals(r[0] + " stored once", 1, loaded.length);
			// Comparing the adapter JSON of both tickets checks every field the adapter
			// serializes, not only the ones the extras reader prints.
			assertEquals(r[0] + " loaded back", json(ticket), json(loaded[0]));
			assertEquals(r[0] + " extras", r[7], ((Function<Ticket, String>) r[6]).apply(loaded[0]));
			// Both values are set in newTicket and are shared by all lotteries.
			assertEquals(r[0] + " llState, cost", "2 150", loaded[0].getLlState() + " " + loaded[0].getCost());
			// The file read by loadTickets must match too, so saveTicket is expected to rewrite
			// the tickets file.
			assertEquals(r[0] + " read back from the exported file", json(ticket), json(AppStorage.loadTickets()[0]));

			loaded[0].setName("Renamed " + r[0]);
			for (Play play : loaded[0].getPlays())
				play.setNote("changed");
			// Saving a loaded ticket with the same uid must replace its row, so the count stays 1.
			db.saveTicket(loaded[0]);
			Ticket[] updated = db.getTickets(lottery);
			assertEquals(r[0] + " updated in place", 1, updated.length);
			assertEquals(json(loaded[0]), json(updated[0]));
			assertEquals("Renamed " + r[0], updated[0].getName());

			db.deleteTicket(updated[0]);
			assertEquals(r[0] + " deleted", 0, db.getTickets(lottery).length);
		}
	}

	/**
	 * Counter for distinct uids; JUnit makes a new instance per test, so each test starts again at
	 * 1001.
	 */
	private long uid = 1000;

	private Ticket newTicket(String code, LocalDate first, DayOfWeek day, int[] prim, int[] sec) {
		Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(code);
		Ticket ticket = lottery.createTicket();
		ticket.setName("Ticket " + code);
		ticket.setFirstParticipation(first);
		// Rows with a weekday get two weeks on that day; a row without one gets one week and no
		// weekday.
		ticket.setDurationInWeeks(day != null ? 2 : 1); // Beltemex draws once a year
		if (day != null)
			ticket.addWeekday(day);
		ticket.setUid(++uid);
		ticket.setLastUpdate(LocalDateTime.of(2024, 1, 1, 12, 30, 15));
		ticket.setProvider(LottoProvider.getCurrentLottoProvider().getClassName());
		ticket.setTicketIndex(3);
		ticket.setLlState(2);
		ticket.setCost(150); // column "cost"
		ticket.setCharge(20);
		ticket.setCostAndCharge(170);
		ticket.setJackpotRatio(0.5f);
		ticket.setDescription("note");
		if (prim != null) {
			// A row without primary numbers gets no play, so that ticket is stored with an empty
			// play list.
			Play play = lottery.createTip(ticket);
			play.setTicketPosition(1);
			play.setPlayType(lottery.createPickRules("NORMAL"));
			play.setPrimNumbers(prim);
			play.setSecNumbers(sec);
			ticket.addPlay(play);
		}
		return ticket;
	}

	@Test
	public void calvoroTicketTakesItsLottoChildAlongWhenDeletedOrUnlinked() {
		Lottery2 brileLia = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
		for (boolean delete : new boolean[]{true, false}) {
			// Each pass builds fresh tickets with new uids from the counter.
			Ticket calvoro = newTicket("Calvoro", LocalDate.of(2024, 1, 5), DayOfWeek.FRIDAY, new int[]{11, 12, 41, 45, 47}, new int[]{6, 7});
			Ticket child = newTicket("BrileLia", LocalDate.of(2024, 1, 6), DayOfWeek.SATURDAY, new int[]{3, 18, 20, 23, 24, 39}, null);
			// Linked both ways: the child names its parent and the parent names the child.
			child.setParentUid(calvoro.getUid());
			calvoro.setChildUid(child.getUid());
			db.saveTicket(calvoro);
			db.saveTicket(child);
			// Only the child is a BrileLia ticket, so this count sees just the child.
			assertEquals(1, db.getTickets(brileLia).length);
			if (delete) {
				db.deleteTicket(calvoro);
			} else {
				// Unlinking by saving the parent with child uid -1 must remove the child just as
				// deleting does; each pass leaves no child, so the next pass starts at 0.
				calvoro.setChildUid(-1);
				db.saveTicket(calvoro);
			}
			assertEquals(delete ? "deleted" : "unlinked", 0, db.getTickets(brileLia).length);
		}
	}

	private static String json(Ticket ticket) throws JSONException {
		// Uses the adapter for the ticket's own lottery, so each type is compared by its own
		// serialization.
		return LotteryDbAdapterFactory.createAdapter(ticket.getLottery()).ticketToJson(ticket).toString();
	}

	@Test
	public void drawingsAreStoredNewestFirstAndCleared() {
		// older and newer drawing of each lottery
		Drawing[][] drawings = {
			{new BrileLiaDrawing("20240103", "2,4,11,34,36,38", "0", "5", "215151", "910811", "0",
					"0,59229077,1029080,280418,19265,3760,2102,1203,600", "0,3,38,411,2845,32164,55598,888595,659630", "18"),
			 new BrileLiaDrawing("20240106", "3,15,28,30,36,43", "0", "9", "9843348", "105152", null, null, null, "20")},
			{new KenoDrawing("20240107", "5,6,8,15,19,28,29,30,32,33,37,38,50,51,52,53,54,61,62,65", "39666", null, null, 1),
			 new KenoDrawing("20240108", "1,6,8,15,19,28,29,30,32,33,37,38,50,51,52,53,54,61,62,70", "12345", null, null, 2)},
			{new CalvoroDrawing("20231229", "1,12,41,45,47", "6,7", null, null, 60),
			 new CalvoroDrawing("20240105", "11,12,41,45,47", "6,7", null, null, 64)},
			{new EuromillionsDrawing("20240102", "1,17,19,24,43", "1,4", null, null, 140),
			 new EuromillionsDrawing("20240105", "5,17,19,24,43", "1,4", null, null, 150)},
			{new MegaMillionsDrawing("20240103", "1,29,37,68,69", "10", "2", null, null, 240),
			 new MegaMillionsDrawing("20240106", "4,29,37,68,69", "10", "3", null, null, 245)},
			{new PowerballDrawing("20240104", "1,27,40,49,52", "19", "2", null, null, 560),
			 new PowerballDrawing("20240107", "21,27,40,49,52", "19", "3", null, null, 570)},
			{new MinilottoDrawing("20240107", "1,15,24,36,40", null, null, 0),
			 new MinilottoDrawing("20240108", "10,15,24,36,40", null, null, 0)},
			{new Cash4lifeDrawing("20240107", "1,17,29,36,40", "1", null, null, "0"),
			 new Cash4lifeDrawing("20240108", "7,17,29,36,40", "2", null, null, "0")},
			{new BelteMexDrawing(LocalDate.of(2023, 12, 22), 1, 2, 3, new Integer[]{4}, new Integer[]{5}, new Integer[]{6},
					prizes17(), true),
			 new BelteMexDrawing(LocalDate.of(2024, 12, 22), 44078, 12875, null, new Integer[]{82377, 55795},
					new Integer[]{63723}, new Integer[]{42, 54}, prizes17(), false)},
		};
		for (Drawing[] pair : drawings) {
			db.saveDrawings(Arrays.asList(pair));
			// Storing the newest drawing a second time must update its row; otherwise the count
			// checked below would be 3 instead of 2.
			db.saveDrawing(pair[1]); // stored again (a push replacing the newest): updated, not added
		}
		// Reloaded so the lotteries' drawing lists come from the database rather than from the
		// save calls.
		Lotteries.getInstance().refreshDrawings(db);
		for (Drawing[] pair : drawings) {
			// The lottery is taken from the drawing itself, so each pair is checked against its
			// own lottery.
			Lottery2 lottery = pair[0].getLottery();
			assertEquals(lottery + " count", 2, lottery.getDrawings().length);
			// The newer drawing of each pair must come first after reloading.
			Drawing newest = lottery.getFirstDrawing();
			assertEquals(lottery + " newest", pair[1].getDate(), newest.getDate());
			assertEquals(lottery + " newest read back", values(pair[1]), values(newest));
			// The older drawing is looked up by its date, which shows it was stored next to the
			// newer one.
			assertEquals(lottery + " older found by date", values(pair[0]), values(lottery.getDrawingOn(pair[0].getDate())));
		}

		db.deleteAllDrawings();
		Lotteries.getInstance().refreshDrawings(db);
		// After clearing and reloading, no lottery has a first drawing left.
		for (Drawing[] pair : drawings)
			assertNull(pair[0].getLottery() + " cleared", pair[0].getLottery().getFirstDrawing());
	}

	private static Long[] prizes17() {
		// Descending prizes, seventeen in all: index 0 holds 17000 and index 16 holds 1000.
		Long[] prizes = new Long[17];
		for (int i = 0; i < 17; i++)
			prizes[i] = 1000L * (17 - i);
		return prizes;
	}

	private static ContentValues values(Drawing drawing) {
		// Fills ContentValues with the adapter's column values, so ContentValues equality compares
		// those key-value pairs.
		ContentValues values = new ContentValues();
		LotteryDbAdapterFactory.createAdapter(drawing.getLottery()).fillDrawValues(values, drawing, true);
		return values;
	}
}
