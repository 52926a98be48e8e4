/*
 * The fixture starts the app with storage, loads the tickets of a fresh DrawDatabase and points
 * ticketsFile at the exported file. euromillions builds a one-Friday ticket with a chosen uid and
 * lastUpdate, so a test controls which copy is newer. readFile and writeFile move the file as
 * UTF-8 JSON, and names lists the database's Euromillions ticket names for comparison. One test
 * edits the exported JSON and checks the merge counts and result; the other checks that bad files
 * change nothing.
 */
package de.callavan.lotto.util;

import android.app.Application;
import android.os.Environment;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.provider.LottoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The tickets file on external storage: every change through DrawDatabase re-exports all tickets,
 * and importing the file merges it into the database as SdCardTicketsMergeTask does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

	private DrawDatabase db;
	private File ticketsFile;

	@Before
	public void startApp() {
		Application app = TestApp.startWithStorage();
		db = new DrawDatabase(app);
		Lotteries.getInstance().refreshTickets(db);
		ticketsFile = new File(Environment.getExternalStorageDirectory(), "LottoSchonReich/data/scheine.lot");
	}

	private static Ticket euromillions(String name, long uid, LocalDateTime lastUpdate) {
		Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName("Euromillions");
		Ticket ticket = lottery.createTicket();
		ticket.setName(name);
		ticket.setFirstParticipation(LocalDate.of(2024, 1, 5));
		ticket.setDurationInWeeks(1);
		ticket.addWeekday(DayOfWeek.FRIDAY);
		ticket.setUid(uid);
		ticket.setLastUpdate(lastUpdate);
		ticket.setProvider(LottoProvider.getCurrentLottoProvider().getClassName());
		Play play = lottery.createTip(ticket);
		play.setTicketPosition(1);
		play.setPlayType(lottery.createPickRules("NORMAL"));
		play.setPrimNumbers(new int[]{5, 17, 19, 24, 43});
		play.setSecNumbers(new int[]{1, 4});
		ticket.addPlay(play);
		return ticket;
	}

	private JSONObject readFile() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(ticketsFile.toPath()), StandardCharsets.UTF_8));
	}

	private void writeFile(String content) throws Exception {
		Files.write(ticketsFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		for (Ticket ticket : db.getTickets(Lotteries.getInstance().getLotteryByInternalName("Euromillions")))
			names.append(names.length() == 0 ? "" : ",").append(ticket.getName());
		return names.toString();
	}

	@Test
	public void everyChangeIsExportedAndTheFileMergesByUidNewerWinning() throws Exception {
		LocalDateTime noon = LocalDateTime.of(2024, 1, 1, 12, 0, 0);
		db.saveTicket(euromillions("A", 11, noon));
		db.saveTicket(euromillions("B", 22, noon));
		db.saveTicket(euromillions("Gone", 33, noon));
		// The third ticket is deleted right after being saved, so the export must reflect the
		// deletion as well.
		db.deleteTicket(Lotteries.getInstance().getTicketById(33, db));

		JSONObject file = readFile();
		assertEquals(1, file.getInt("tickets_version"));
		JSONArray list = file.getJSONArray("json_tickets");
		assertEquals("the deleted ticket is no longer exported", 2, list.length());

		// A renamed and one day newer: replaces; B renamed but one day older: skipped; C: added
		for (int i = 0; i < 2; i++) {
			JSONObject t = list.getJSONObject(i);
			// Entries are matched by uid, not by position, so the export order does not matter.
			boolean isA = t.getLong("uid") == 11;
			t.put("name", isA ? "A new" : "B old");
			// lastUpdate is written as yyyyMMddHHmmss; against the stored noon of the first day,
			// A's value is one day newer and B's one day older.
			t.put("lastUpdate", isA ? "20240102120000" : "20231231120000");
		}
		// C is copied after the loop from an already edited entry, so its body is valid; only the
		// uid 44 and the name set next tell it apart.
		JSONObject c = new JSONObject(list.getJSONObject(0).toString());
		c.put("uid", 44);
		c.put("name", "C");
		list.put(c);
		writeFile(file.toString());

		int[] counts = db.mergeTickets(AppStorage.loadTickets());
		// C is new (added), A's file copy is newer (updated) and B's is older (skipped), giving
		// {1, 1, 1} in that order.
		assertArrayEquals("added, updated, skipped", new int[]{1, 1, 1}, counts);
		// B keeps its database name because its older file copy lost.
		assertEquals("A new,B,C", names());
		assertEquals("the merge is exported too", 3, readFile().getJSONArray("json_tickets").length());
	}

	@Test
	public void emptyOrMalformedTicketsFileIsRefused() throws Exception {
		db.saveTicket(euromillions("A", 11, LocalDateTime.of(2024, 1, 1, 12, 0, 0)));
		String good = readFile().toString();
		// An empty file, a truncated array, a bare array, version 2 and a missing version: each
		// must raise a JSONException.
		String[] refused = {"", "{\"tickets_version\":1,\"json_tickets\":[", "[]",
				"{\"tickets_version\":2,\"json_tickets\":[]}", "{\"json_tickets\":[]}"};
		for (String content : refused) {
			writeFile(content);
			try {
				db.mergeTickets(AppStorage.loadTickets()); // as SdCardTicketsMergeTask
				fail("accepted: " + content);
			} catch (JSONException expected) {
				// SdCardTicketsMergeTask shows this in its error dialog
			}
			// After every refused file, the import is not offered either.
			assertFalse(AppStorage.hasMatchingTickets(null));
		}
		// After all five attempts, the database still holds only A.
		assertEquals("database untouched", "A", names());
		// a ticket that cannot be read is left out, the others are read
		JSONObject file = new JSONObject(good);
		// A ticket naming an unknown lottery is dropped on reading; the one good ticket still
		// loads, and the file counts as importable.
		JSONObject broken = new JSONObject().put("lotteryInternalName", "Nowhere");
		file.getJSONArray("json_tickets").put(broken);
		writeFile(file.toString());
		assertEquals(1, AppStorage.loadTickets().length);
		assertTrue("a readable file is offered for import", AppStorage.hasMatchingTickets(null));
	}
}
