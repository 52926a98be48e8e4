/*
 * Generates the test ticket files that the stub server offers for download. write() builds tickets
 * with the TestApp helpers, and named() gives each one a name, a uid and an update time. The
 * tickets are grouped per button label, taken from the app's strings, and each group goes to the
 * app's ticket export. The output folder is relative to the working directory. The uid counter is
 * static and advances with every ticket, so repeated runs give identical files only while tickets
 * are built in the same order.
 */
package de.callavan.lotto;

import android.app.Application;

import app.brilelia.LottoTicket;
import app.keno.KenoTicket;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import de.callavan.lotto.util.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDateTime;

import java.io.File;

import static de.callavan.lotto.TestApp.play;
import static de.callavan.lotto.TestApp.ticket;

/**
 * Writes the test ticket files that the developer menu's DownloadTestTicketsDialog offers, one per
 * button, named by its label, with the app's own export (AppStorage.writeTicketsFile, as
 * TicketExporter writes a tickets file), into stubs/server/data/lotto_ticket_files. Run once when
 * they are to change: {@code mvn -B test -Dtest=MakeTicketFiles}.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeTicketFiles {

	/**
	 * Each named() call adds 1000 before use, so the first ticket gets this value plus 1000. Java
	 * evaluates arguments left to right, so the uids follow the order in which write() lists its
	 * tickets.
	 */
	private static long uid = 1796000000000L;

	/** A ticket with a fixed uid and time of change, as the vendor's ticket would come. */
	private static Ticket named(Ticket ticket, String name) {
		ticket.setName(name);
		ticket.setProvider("LottoLand");
		ticket.setUid(uid += 1000);
		// A fixed update time, like the fixed uids, keeps the files' content the same from run to
		// run.
		ticket.setLastUpdate(LocalDateTime.of(2026, 12, 1, 12, 0));
		return ticket;
	}

	private static Ticket lotto(String name, int ticketNo) {
		// Four weeks on Wednesday and Saturday with two normal plays; the ticket number passed in
		// tells the two lotto files apart.
		LottoTicket ticket = (LottoTicket) named(ticket(Lotteries.getInstance().getLotteryByInternalName("BrileLia"), 4,
				DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY), name);
		ticket.setTicketNo(ticketNo);
		play(ticket, null, new int[]{3, 11, 19, 27, 38, 45});
		play(ticket, null, new int[]{1, 7, 13, 22, 36, 49});
		return ticket;
	}

	/** A ticket of one play of the lottery's normal pick, on its first drawing day of the week. */
	private static Ticket one(String code, String name, int[] prim, int... sec) {
		Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(code);
		// Two weeks from the lottery's first draw day, with the start moved to that day by
		// ticket().
		Ticket ticket = named(ticket(lottery, 2, lottery.getWeekdays()[0]), name);
		play(ticket, null, prim, sec);
		return ticket;
	}

	private static Ticket keno(String name) {
		// One week; since no days are passed, setEveryWeekday adds them, and the single play holds
		// six numbers at a stake of 200.
		KenoTicket ticket = (KenoTicket) named(ticket(Lotteries.getInstance().getLotteryByInternalName("Keno"), 1), name);
		ticket.setEveryWeekday();
		ticket.setStakePerPlay(200);
		play(ticket, null, new int[]{5, 17, 28, 44, 61, 70});
		return ticket;
	}

	/** Espresso-Test n: a ticket of the n-th of these lotteries and one of the next. */
	private static Ticket espresso(int n, int i) {
		String name = "Espresso " + n + " ";
		// i % 8 wraps the last pair: espresso(8, 8) falls to case 0, so button 8 holds Cash4Life
		// and Lotto. Every call builds a new ticket, so a lottery shown on two buttons has a
		// different uid on each.
		switch (i % 8) {
			case 0: return lotto(name + "Lotto", 7654321);
			case 1: return one("Euromillions", name + "Euromillions", new int[]{2, 9, 30, 41, 50}, 3, 12);
			case 2: return one("Calvoro", name + "Calvoro", new int[]{11, 12, 41, 45, 47}, 6, 7);
			case 3: return keno(name + "Keno");
			case 4: return one("Powerball", name + "Powerball", new int[]{21, 27, 40, 49, 52}, 19);
			case 5: return one("Megamillions", name + "Mega Millions", new int[]{4, 29, 37, 68, 69}, 10);
			case 6: return one("Minilotto", name + "Minilotto", new int[]{10, 15, 24, 36, 40});
			default: return one("Cash4lifeDaily", name + "Cash4Life", new int[]{7, 17, 29, 36, 40}, 1);
		}
	}

	@Test
	public void write() throws Exception {
		Application app = TestApp.start();
		File dir = new File("stubs/server/data/lotto_ticket_files");
		dir.mkdirs();
		// The labels come from the string resources, so each file name equals the text the dialog
		// shows.
		write(dir, app.getString(R.string.download_test_tickets_std_tickets), lotto("Lotto Mi+Sa", 1234567),
				one("Euromillions", "Euromillions Di", new int[]{5, 17, 19, 24, 43}, 1, 4), keno("Keno 6er"));
		int[] espresso = {R.string.download_test_tickets_espresso1, R.string.download_test_tickets_espresso2,
				R.string.download_test_tickets_espresso3, R.string.download_test_tickets_espresso4,
				R.string.download_test_tickets_espresso5, R.string.download_test_tickets_espresso6,
				R.string.download_test_tickets_espresso7, R.string.download_test_tickets_espresso8};
		for (int i = 0; i < espresso.length; i++) {
			// Button i + 1 gets the tickets of cases i and i + 1; for example, button 1 gets Lotto
			// and Euromillions.
			write(dir, app.getString(espresso[i]), espresso(i + 1, i), espresso(i + 1, i + 1));
		}
		write(dir, app.getString(R.string.download_test_tickets_temporary_tickets), lotto("Temporär Lotto", 5550123),
				one("Minilotto", "Temporär Minilotto", new int[]{3, 9, 15, 22, 30}));
	}

	private static void write(File dir, String label, Ticket... tickets) throws Exception {
		// The tickets are written to a file in dir named by the label, and the line printed shows
		// that path and the ticket count.
		AppStorage.writeTicketsFile(tickets, dir.getPath(), label);
		System.out.println(new File(dir, label) + ": " + tickets.length + " tickets");
	}
}
