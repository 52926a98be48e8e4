/*
 * Writes a tickets file in the old format, with three entries under their old list keys. It loads
 * the file with AppStorage.loadTickets, merges the result into DrawDatabase and checks each
 * ticket's fields through one text summary. describe builds that summary and is also used by
 * ScheinDatabaseTest.
 */
package app.legacy;

import android.app.Application;

import app.brilelia.LottoTicket;
import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.AppStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * An old tickets file ({"scheine_version":1, ...}) read by AppStorage.loadTickets and merged
 * through DrawDatabase, as SdCardTicketsMergeTask does.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketJsonParserTest {

	private DrawDatabase db;

	@Before
	public void startApp() {
		Application app = TestApp.startWithStorage();
		db = new DrawDatabase(app);
		Lotteries.getInstance().refreshTickets(db);
	}

	private static JSONObject schein(long uid, String name, GregorianCalendar first, String playsKey, JSONObject play)
			throws Exception {
		// The uid serves as both id and uid. laufzeit 2 and the llState and cost values are the
		// same for every entry, which the shared expected text relies on. The play goes under the
		// given key as a one-entry array.
		return new JSONObject().put("id", uid).put("scheinName", name).put("firstZiehung", first.getTimeInMillis())
				.put("losNummer", 1234567).put("laufzeit", 2).put("scheinNameColor", 2).put("uid", uid)
				.put("lastUpdate", new GregorianCalendar(2024, 0, 1, 12, 0, 0).getTimeInMillis()).put("syncTime", 0)
				.put("providerClassName", "LottoLand")
				.put("llState", 2).put("cost", 150).put("charge", 20).put("costAndCharge", 170)
				.put(playsKey, new JSONArray().put(play));
	}

	static String describe(Ticket t) {
		Play play = t.getPlays().get(0);
		// Weekdays go through a TreeSet so they print in DayOfWeek order, Monday first; a null
		// secondary array prints as null.
		return t.getName() + " " + t.getFirstParticipation() + " " + new TreeSet<>(t.getWeekdays()) + " weeks="
				+ t.getDurationInWeeks() + " uid=" + t.getUid() + " llState=" + t.getLlState() + " cost="
				+ t.getCost() + " charge=" + t.getCharge() + " costAndCharge=" + t.getCostAndCharge() + " "
				+ Arrays.toString(play.getPrimNumbers()) + Arrays.toString(play.getSecNumbers());
	}

	private String loaded(String code) {
		Ticket[] tickets = db.getTickets(Lotteries.getInstance().getLotteryByInternalName(code));
		// Fails unless exactly one ticket of that lottery was merged.
		assertEquals(code, 1, tickets.length);
		return describe(tickets[0]);
	}

	@Test
	public void oldTicketsFileIsImported() throws Exception {
		JSONObject lotto = schein(501, "Lotto", new GregorianCalendar(2024, 0, 6), "json_spiele",
				new JSONObject().put("sP", 1).put("sT", "NORMAL").put("gZ", "3,18,20,23,24,39"))
				.put("saturdayZiehung", true).put("wednesdayZiehung", true)
				.put("spiel77", true).put("super6", false).put("gluecksSpirale", true).put("systemSchein", false);
		// Seven numbers in gZ end up as five primary and two secondary numbers, as the expected
		// [6, 7] and [1, 4] show.
		JSONObject calvoro = schein(502, "Calvoro", new GregorianCalendar(2024, 0, 5), "json_euro_spiele",
				new JSONObject().put("sP", 1).put("gZ", "11,12,41,45,47,6,7"));
		JSONObject euromillions = schein(503, "Euromillions", new GregorianCalendar(2024, 0, 5), "json_euromillions_plays",
				new JSONObject().put("sP", 1).put("gZ", "5,17,19,24,43,1,4"))
				.put("saturdayZiehung", true).put("wednesdayZiehung", false); // Friday, not Tuesday
		JSONObject old = new JSONObject().put("scheine_version", 1)
				.put("json_scheine", new JSONArray().put(lotto))
				.put("json_euro_scheine", new JSONArray().put(calvoro))
				.put("json_euromillions_tickets", new JSONArray().put(euromillions));
		// Named scheine.lot in the data dir, where loadTickets reads it.
		File file = new File(AppStorage.getDataDir(), "scheine.lot");
		Files.write(file.toPath(), old.toString().getBytes(StandardCharsets.UTF_8));

		// The first merge count is 3, one per old entry, and the other two counts are 0.
		assertArrayEquals(new int[]{3, 0, 0}, db.mergeTickets(AppStorage.loadTickets()));

		String common = " weeks=2 uid=%d llState=2 cost=150 charge=20 costAndCharge=170 ";
		// Both day flags of the Lotto entry give both weekdays; the Calvoro entry has no day flags
		// and still gets Friday.
		assertEquals("Lotto 2024-01-06 [WEDNESDAY, SATURDAY]" + String.format(common, 501) + "[3, 18, 20, 23, 24, 39]null",
				loaded("BrileLia"));
		assertEquals("Calvoro 2024-01-05 [FRIDAY]" + String.format(common, 502) + "[11, 12, 41, 45, 47][6, 7]",
				loaded("Calvoro"));
		assertEquals("Euromillions 2024-01-05 [FRIDAY]" + String.format(common, 503) + "[5, 17, 19, 24, 43][1, 4]",
				loaded("Euromillions"));
		LottoTicket lottoTicket = (LottoTicket) db.getTickets(Lotteries.getInstance().getLotteryByInternalName("BrileLia"))[0];
		// The single spiel77 flag must set both weekday flags of the ticket, and super6 false must
		// read back as false.
		assertEquals("ticket number, Spiel 77 both days, no Super 6, GlücksSpirale", "1234567 true false true",
				lottoTicket.getTicketNo() + " " + (lottoTicket.isSpiel77Wed() && lottoTicket.isSpiel77Sat()) + " "
				+ lottoTicket.isSuper6() + " " + lottoTicket.isGluecksSpirale());
	}
}
