/*
 * Builds a version 7 database file by hand with raw SQL, then opens it through DrawDatabase so the
 * current schema upgrade runs. It checks that the old rows arrive as tickets and as a drawing with
 * the expected fields, and that the tickets file holds them as well. The hand-built file must
 * exist before DrawDatabase is constructed.
 */
package app.legacy;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.db.tables.DrawDatabase;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.AppStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * A database of version 7 (tables schein, spiel, ziehung, euroZiehung) opened by the current app:
 * DatabaseHelper.onUpgrade runs ScheinDatabase.upgradeScheme and migrates the Scheine to tickets.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheinDatabaseTest {

	private Application app;

	@Before
	public void startApp() {
		app = TestApp.startWithStorage();
	}

	/** The version 7 layout, column by column as ScheinDatabase.loadScheine reads it. */
	private void createVersion7Database() {
		// Opened by path under the name lotto.db, which the app's own open then finds and
		// upgrades.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("lotto.db"), null);
		old.execSQL("CREATE TABLE schein (id INTEGER PRIMARY KEY, name TEXT, firstZiehung LONG, lastZiehung LONG,"
				+ " losNummer INTEGER, saturdayZiehung INTEGER, wednesdayZiehung INTEGER, laufzeit INTEGER,"
				+ " spiel77 INTEGER, super6 INTEGER, gluecksSpirale INTEGER, scheinNameColor INTEGER DEFAULT 0,"
				+ " systemSchein INTEGER DEFAULT 0, uid LONG DEFAULT 0, lastUpdate LONG DEFAULT 0, syncTime LONG DEFAULT 0,"
				+ " syncAccount TEXT, onlineSchein INTEGER DEFAULT 0, providerClassName TEXT, llState INTEGER DEFAULT 0,"
				+ " llDate LONG DEFAULT 0, cost INTEGER DEFAULT -1, charge INTEGER DEFAULT -1, costAndCharge INTEGER DEFAULT -1)");
		old.execSQL("CREATE TABLE spiel (scheinId INTEGER, scheinPosition INTEGER, gewinnZahlen TEXT,"
				+ " spielType TEXT DEFAULT 'NORMAL')");
		old.execSQL("CREATE TABLE ziehung (ziehungDate TEXT PRIMARY KEY, gewinnZahlen TEXT NOT NULL, zusatzZahl INTEGER NOT NULL,"
				+ " superZahl INTEGER NOT NULL, spiel77 INTEGER NOT NULL, super6 INTEGER NOT NULL, gluecksSpirale TEXT,"
				+ " gewinnquoten TEXT, spielEinsatz LONG)");
		old.execSQL("CREATE TABLE euroZiehung (ziehungDate TEXT PRIMARY KEY, gewinnZahlen50 TEXT NOT NULL,"
				+ " gewinnZahlen8 TEXT NOT NULL, gewinnquoten TEXT, winnersPerClass TEXT, jackpotInM INTEGER)");
		// GregorianCalendar months count from 0, and lastUpdate is the same for both rows.
		long lastUpdate = new GregorianCalendar(2024, 0, 1, 12, 0, 0).getTimeInMillis();
		// a Lotto Schein entered on Friday (moved to Saturday), a Calvoro Schein (marker 2) on Thursday
		// (moved to Friday); llState 2 and cost 150 in their own columns
		Object[][] scheine = {
			{1, "Lotto", new GregorianCalendar(2024, 0, 5).getTimeInMillis(), 1234567, 1, 1, 1, 0, 1, 0, 501L},
			{2, "Calvoro", new GregorianCalendar(2024, 0, 4).getTimeInMillis(), 7654321, 0, 0, 0, 0, 0, 2, 502L},
		};
		// Each entry fills the twelve placeholders in order: id, name, firstZiehung, losNummer,
		// saturdayZiehung, wednesdayZiehung, spiel77, super6, gluecksSpirale, systemSchein, uid,
		// and then lastUpdate. The Lotto entry therefore has both day flags set, while the Calvoro
		// entry has systemSchein 2 and uid 502. The fixed values are laufzeit 2, llState 2, cost
		// 150, charge 20 and costAndCharge 170.
		for (Object[] s : scheine)
			old.execSQL("INSERT INTO schein VALUES (?, ?, ?, 0, ?, ?, ?, 2, ?, ?, ?, 2, ?, ?, ?, 0, NULL, 0, 'LottoLand',"
					+ " 2, 0, 150, 20, 170)", new Object[]{s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], lastUpdate});
		old.execSQL("INSERT INTO spiel VALUES (1, 1, '3,18,20,23,24,39', 'NORMAL')");
		// Seven numbers sit in one column; the migration splits them into five primary and two
		// secondary numbers, as the expected [6, 7] shows.
		old.execSQL("INSERT INTO spiel VALUES (2, 1, '11,12,41,45,47,6,7', 'NORMAL')");
		old.execSQL("INSERT INTO ziehung VALUES ('20121229', '3,18,20,23,24,39', 5, 2, 984328, 869693, NULL,"
				+ " '0,72515260,423780,382710,20850,4860,2090,1080', 0)");
		// Version 7 makes the helper treat the file as older and upgrade it on the next open.
		old.setVersion(7);
		old.close();
	}

	@Test
	public void version7DatabaseIsUpgradedAndItsScheineMigrated() throws Exception {
		createVersion7Database();
		DrawDatabase db = new DrawDatabase(app);
		Lotteries.getInstance().refreshTickets(db);

		// laufzeit 2 becomes two weeks, and uid, llState and the cost columns carry over
		// unchanged; only the uid differs between the two tickets.
		String common = " weeks=2 uid=%d llState=2 cost=150 charge=20 costAndCharge=170 ";
		Ticket[] lotto = db.getTickets(Lotteries.getInstance().getLotteryByInternalName("BrileLia"));
		assertEquals(1, lotto.length);
		// Both day flags are set, so the Lotto ticket plays on both weekdays; it has no secondary
		// numbers, which describe prints as null.
		assertEquals("Lotto 2024-01-06 [WEDNESDAY, SATURDAY]" + String.format(common, 501) + "[3, 18, 20, 23, 24, 39]null",
				TicketJsonParserTest.describe(lotto[0]));
		Ticket[] calvoro = db.getTickets(Lotteries.getInstance().getLotteryByInternalName("Calvoro"));
		assertEquals(1, calvoro.length);
		assertEquals("Calvoro 2024-01-05 [FRIDAY]" + String.format(common, 502) + "[11, 12, 41, 45, 47][6, 7]",
				TicketJsonParserTest.describe(calvoro[0]));

		// the old drawing is kept, with the columns of version 10 at their defaults
		Drawing[] drawings = db.getDrawings(Lotteries.getInstance().getLotteryByInternalName("BrileLia"));
		assertEquals(1, drawings.length);
		assertEquals("2012-12-29 3,18,20,23,24,39 0", drawings[0].getDate() + " "
				+ drawings[0].formatPrimaryNumbers(false) + " " + drawings[0].getNextJackpotMillions());

		// the upgrade writes the migrated tickets to the tickets file
		assertEquals(2, new JSONObject(AppStorage.getTicketsJson()).getJSONArray("json_tickets").length());
	}
}
