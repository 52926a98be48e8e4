/*
 * Checks how LottolandHelper.buildCartUrl packs a ticket into the vendor's cart URL: a lottery
 * prefix and an encoded string of days, duration, options and plays, then the partner and order
 * parameters. Each lottery's ticket is built through TestApp.ticket and play, and assertCart
 * compares the whole URL. A second test adds a promo code only when its stored date is today.
 */
package app.lottery.provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.beltemex.BelteMexTicket;
import app.brilelia.LottoTicket;
import app.keno.KenoTicket;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.Prefs;
import lottery.megamillions.MegaMillionsTicket;
import lottery.powerball.PowerballDrawings;

import static de.callavan.lotto.TestApp.play;
import static de.callavan.lotto.TestApp.ticket;
import static org.junit.Assert.assertEquals;

/** A ticket encoded into the vendor's cart URL. */
@RunWith(RobolectricTestRunner.class)
public class LottolandHelperTest {

	/**
	 * Every expected URL starts with this prefix, followed directly by the encoded ticket.
	 */
	private static final String CART = "https://www.lottoland.com/warenkorb?tickets=";

	@Before
	public void setUp() {
		TestApp.start();
	}

	private static Lottery2 lottery(String code) {
		return Lotteries.getInstance().getLotteryByInternalName(code);
	}

	/** The ticket (uid 1797325200000) in the cart. */
	private static void assertCart(String encoded, Ticket ticket) {
		// The uid reappears as the o= parameter, so it is fixed here to make that part
		// predictable.
		ticket.setUid(1797325200000L);
		assertEquals(CART + encoded + "&pid=YOUR_PARTNER_ID&o=1797325200000", LottolandHelper.buildCartUrl(ticket, false));
	}

	/** Tickets start on the first of their days from Monday 2026-12-14 on (December is "C" in the code). */
	@Test
	public void cartUrlCarriesTheEncodedTicket() {
		// EM: 2 weeks + Friday 0x40 + Tuesday 0x80 = "00c2", double jackpot "0001", 15 Dec "FC",
		// play type 5/2 = "0", numbers and stars one character each, "0" ends the play
		Ticket euromillions = ticket(lottery("Euromillions"), 2, DayOfWeek.TUESDAY, DayOfWeek.FRIDAY);
		euromillions.setDoubleJackpot(true);
		play(euromillions, null, new int[]{3, 11, 19, 27, 38}, 2, 7);
		// Double jackpot, both weekdays, the weeks and the numbers all feed this string, so
		// changing any of them changes the expected code.
		assertCart("EM00c20001FC03BJRc270", euromillions);

		// PBV2: 3 weeks + Thursday 0x80 + 2 million << 8 = "00283", Power Play "0002", numbers
		// two characters each (69 = "17"), the Powerball one
		PowerballDrawings powerball = (PowerballDrawings) ticket(lottery("Powerball"), 3, DayOfWeek.THURSDAY);
		powerball.setMinimumJackpot(2000000);
		play(powerball, null, new int[]{1, 22, 40, 61, 69}, 26);
		// Power Play is switched on after the play is added. The URL is built only inside
		// assertCart, so the order of these setters does not matter.
		powerball.setPowerplayEnabled(true);
		assertCart("PBV2002830002HC0010M0e0z17Q0", powerball);

		// MMV2: unlimited 0x24 + Saturday 0x40 + Wednesday 0x80 = "000e4", double jackpot
		MegaMillionsTicket mega = (MegaMillionsTicket) ticket(lottery("Megamillions"), 0, DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY);
		mega.setDoubleJackpot(true);
		play(mega, null, new int[]{5, 10, 20, 30, 70}, 25);
		assertCart("MMV2000e40001GC0050A0K0U18P0", mega);

		// EJV3: 4 weeks + marker 0x100 + 10 million << 9 = "01504", system 6/2 has index 9
		Ticket calvoro = ticket(lottery("Calvoro"), 4, DayOfWeek.FRIDAY);
		calvoro.setMinimumJackpot(10000000);
		// VOLL6_2 chooses the system play. Six main numbers and two extra numbers are entered, as
		// that system needs.
		play(calvoro, "VOLL6_2", new int[]{1, 2, 3, 4, 5, 50}, 1, 12);
		assertCart("EJV3015040000IC912345o1C0", calvoro);

		// PM000: Friday "10", 3 weeks "03", "000", no double jackpot "0"
		Ticket minilotto = ticket(lottery("Minilotto"), 3, DayOfWeek.FRIDAY);
		play(minilotto, null, new int[]{2, 9, 17, 33, 42});
		assertCart("PM00010030000IC029HXg0", minilotto);

		// C4000: every day "7f", unlimited 0x84, "0000", then the play with its Cash Ball
		Ticket cash4life = ticket(lottery("Cash4lifeDaily"), 0, DayOfWeek.values());
		play(cash4life, null, new int[]{4, 8, 15, 16, 23}, 3);
		assertCart("C40007f840000EC048FGN30", cash4life);

		// EG: double jackpot "0001", 22 Dec "MC", share 10 = "0A", ticket number as five digits
		BelteMexTicket beltemex = (BelteMexTicket) ticket(lottery("Beltemex"), 0);
		beltemex.setFirstParticipation(LocalDate.of(2026, 12, 22));
		beltemex.setDoubleJackpot(true);
		beltemex.setShareDivisor(10);
		beltemex.setTicketNo(42);
		assertCart("EG0001MC0A00042", beltemex);

		// GL: 2 weeks + Saturday 0x40 + Wednesday 0x80 = "000c2", Spiel 77 2 + Super 6 4 = "0006",
		// ticket number, then each play's type (NORMAL_006 = 0, VOLL_007 = 1) and numbers
		LottoTicket lotto = (LottoTicket) ticket(lottery("BrileLia"), 2, DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY);
		lotto.setSpiel77(true);
		lotto.setSuper6(true);
		lotto.setTicketNo(1234567);
		play(lotto, "NORMAL", new int[]{3, 11, 19, 27, 38, 45});
		play(lotto, "VOLL7", new int[]{1, 2, 3, 4, 5, 6, 49});
		// Both plays appear in the order they were added, each with its own type and numbers.
		assertCart("GL000c200061234567GC03BJRcj01123456n0", lotto);

		// GK: 4 days "04", stake 2 euros "02", Plus 5 number, each play's count of numbers
		KenoTicket keno = (KenoTicket) ticket(lottery("Keno"), 4);
		// Keno runs daily, so every weekday is set before the duration in days is encoded.
		keno.setEveryWeekday();
		keno.setStakePerPlay(200);
		keno.setTicketNo(12345);
		play(keno, null, new int[]{1, 2, 3, 4, 70});
		play(keno, null, new int[]{10, 20});
		assertCart("GK040212345EC50102030418020A0K0", keno);
	}

	@Test
	public void promoCodeOfTodayGoesIntoTheCart() {
		Prefs prefs = Prefs.getInstance();
		prefs.putString("lottolandPromoCode", "WINTER");
		// The date is formatted as today in the form the code compares against, so the code counts
		// as current and is added as mc= before pid.
		prefs.putString("lottolandPromoCodeDate", new SimpleDateFormat("dd.MM.yy").format(new Date()));
		Ticket minilotto = ticket(lottery("Minilotto"), 3, DayOfWeek.FRIDAY);
		minilotto.setUid(1797325200000L);
		play(minilotto, null, new int[]{2, 9, 17, 33, 42});
		assertEquals(CART + "PM00010030000IC029HXg0&mc=WINTER&pid=YOUR_PARTNER_ID&o=1797325200000",
				LottolandHelper.buildCartUrl(minilotto, false));

		// a code from another day is left out
		prefs.putString("lottolandPromoCodeDate", "01.01.20");
		assertCart("PM00010030000IC029HXg0", minilotto);
	}
}
