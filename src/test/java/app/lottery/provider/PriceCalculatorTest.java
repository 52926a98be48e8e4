package app.lottery.provider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.io.File;
import java.io.FileWriter;

import app.beltemex.BelteMexTicket;
import app.brilelia.LottoTicket;
import app.keno.KenoTicket;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.ProviderInfo;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.Prefs;
import lottery.megamillions.MegaMillionsTicket;
import lottery.powerball.PowerballDrawings;

import static de.callavan.lotto.TestApp.play;
import static de.callavan.lotto.TestApp.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pricing a ticket for the online vendor: forLottery(l).createPriceCalculator(priceJson).calculatePrice(ticket). */
@RunWith(RobolectricTestRunner.class)
public class PriceCalculatorTest {

	private static final String FEES = "\"normalFee\":{\"weeks\":60,\"hunt\":70,\"subscription\":80},"
			+ "\"systemFee\":{\"weeks\":100,\"hunt\":110,\"subscription\":120},"
			+ "\"dyjPrices\":[{\"id\":\"perLine\",\"value\":50}],\"currency\":\"EUR\",\"valid\":true";

	@Before
	public void setUp() {
		TestApp.start();
	}

	private static Lottery2 lottery(String code) {
		return Lotteries.getInstance().getLotteryByInternalName(code);
	}

	private static ProviderInfo price(Ticket ticket, String json) throws Exception {
		return LotteryAdapterFactory.forLottery(ticket.getLottery()).createPriceCalculator(new JSONObject(json)).calculatePrice(ticket);
	}

	/** Line prices by position (the last one for further lines) times the draws, plus the weeks fee. */
	@Test
	public void plainLotteriesPriceLinesTimesDrawsPlusFee() throws Exception {
		String[] codes = {"Calvoro", "Euromillions", "Minilotto", "Cash4lifeDaily"};
		for (String code : codes) {
			Lottery2 lottery = lottery(code);
			Ticket ticket = ticket(lottery, 2, lottery.getWeekdays()[0]);
			int secCount = lottery.createPickRules(null).getSecCount();
			int[] sec = new int[secCount];
			for (int i = 0; i < secCount; i++) sec[i] = i + 1;
			for (int i = 0; i < 3; i++) play(ticket, null, new int[]{1, 2, 3, 4, 5}, sec);

			ProviderInfo info = price(ticket, "{\"lines\":{\"5\":{\"" + secCount + "\":[150,140]}}," + FEES + "}");
			// (150 + 140 + 140) per draw, 2 weeks at one draw day
			assertEquals(code, 860, info.costs);
			assertEquals(code, 60, info.fee);
		}
	}

	/** Unlimited tickets are priced for one week, jackpot hunts for one draw, each with its own fee. */
	@Test
	public void subscriptionHuntSystemAndDoubleJackpot() throws Exception {
		String json = "{\"lines\":{\"5\":{\"2\":[150,140]},\"6\":{\"2\":[900]}}," + FEES + "}";
		Lottery2 calvoro = lottery("Calvoro");

		Ticket unlimited = ticket(calvoro, 0, DayOfWeek.FRIDAY);
		unlimited.setDoubleJackpot(true);
		play(unlimited, null, new int[]{1, 2, 3, 4, 5}, 1, 2);
		play(unlimited, null, new int[]{6, 7, 8, 9, 10}, 1, 2);
		ProviderInfo info = price(unlimited, json);
		// (150 + 50) + (140 + 50) for one draw a week
		assertEquals(390, info.costs);
		assertEquals(80, info.fee);

		Ticket hunt = ticket(calvoro, 0, DayOfWeek.FRIDAY);
		hunt.setJackpotHunt(true);
		hunt.setDoubleJackpot(true);
		play(hunt, "VOLL6_2", new int[]{1, 2, 3, 4, 5, 6}, 1, 2);
		info = price(hunt, json);
		// a system of 6 numbers plays C(6,5) = 6 lines, each with the double jackpot surcharge
		assertEquals(900 + 6 * 50, info.costs);
		assertEquals(110, info.fee);
	}

	/** Power Play and Megaplier cost their price once per line the play holds. */
	@Test
	public void powerPlayAndMegaplierPerLine() throws Exception {
		PowerballDrawings powerball = (PowerballDrawings) ticket(lottery("Powerball"), 2, DayOfWeek.THURSDAY, DayOfWeek.SUNDAY);
		play(powerball, null, new int[]{1, 2, 3, 4, 5}, 6);
		play(powerball, "VOLL6_1", new int[]{1, 2, 3, 4, 5, 6}, 7);
		powerball.setPowerplayEnabled(true);
		ProviderInfo info = price(powerball, "{\"lines\":{\"5\":{\"1\":[250]},\"6\":{\"1\":[1500]}},"
				+ "\"additionalLotteryPrice\":{\"id\":\"powerPlay\",\"value\":100}," + FEES + "}");
		// (250 + 100) + (1500 + 6 * 100) per draw, 2 weeks at 2 draw days
		assertEquals(2450 * 4, info.costs);
		assertEquals(100, info.fee);

		MegaMillionsTicket mega = (MegaMillionsTicket) ticket(lottery("Megamillions"), 1, DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY);
		play(mega, null, new int[]{1, 2, 3, 4, 5}, 6);
		mega.setMegaplierEnabled(true);
		info = price(mega, "{\"lines\":{\"5\":{\"1\":[200]}},"
				+ "\"additionalLotteryPrice\":{\"id\":\"megaplier\",\"value\":100}," + FEES + "}");
		assertEquals((200 + 100) * 2, info.costs);
		assertEquals(60, info.fee);
	}

	/** 6 aus 49: a system pays the line price per row; Spiel 77 per draw, GlücksSpirale per week. */
	@Test
	public void germanLottoSystemAndAdditionalLotteries() throws Exception {
		LottoTicket ticket = (LottoTicket) ticket(lottery("BrileLia"), 2, DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY);
		play(ticket, "NORMAL", new int[]{3, 11, 19, 27, 38, 45});
		play(ticket, "VOLL7", new int[]{1, 2, 3, 4, 5, 6, 7});
		ticket.setSpiel77(true);
		ticket.setGluecksSpirale(true);
		ProviderInfo info = price(ticket, "{\"lines\":{\"6\":{\"0\":[120,100]}},\"additionalLotteryPrice\":["
				+ "{\"id\":\"spiel77\",\"value\":250},{\"id\":\"super6\",\"value\":125},{\"id\":\"gluecksspirale\",\"value\":500}],"
				+ FEES + "}");
		// lines 120 + 7 * 100 at 4 draws, Spiel 77 250 at 4 draws, GlücksSpirale 500 in 2 weeks
		assertEquals(820 * 4 + 250 * 4 + 500 * 2, info.costs);
		assertEquals(100, info.fee);
	}

	/** Keno: the stake scales the line price, Plus 5 is paid once a draw, the duration counts days; unlimited is a week. */
	@Test
	public void kenoStakeAndPlus5PerDay() throws Exception {
		KenoTicket ticket = (KenoTicket) ticket(lottery("Keno"), 4);
		ticket.setEveryWeekday();
		ticket.setStakePerPlay(200);
		ticket.setTicketNo(12345);
		play(ticket, null, new int[]{1, 2, 3, 4, 5});
		play(ticket, null, new int[]{6, 7, 8});
		ProviderInfo info = price(ticket, "{\"lines\":{\"2\":{\"0\":[100]}},"
				+ "\"additionalLotteryPrice\":{\"id\":\"plus5\",\"value\":75}," + FEES + "}");
		// 4 days of 2 lines at 2 euros and Plus 5 at 0.75
		assertEquals(4 * (200 + 200 + 75), info.costs);
		assertEquals(60, info.fee);
		// unlimited: one week of daily draws
		ticket.setDurationInWeeks(0);
		info = price(ticket, "{\"lines\":{\"2\":{\"0\":[100]}},"
				+ "\"additionalLotteryPrice\":{\"id\":\"plus5\",\"value\":75}," + FEES + "}");
		assertEquals(7 * (200 + 200 + 75), info.costs);
	}

	/** The vendor's costs from its stored price lists: El Gordo's fee for the share plus its double jackpot price; a jackpot hunt each drawing played so far. */
	@Test
	public void vendorCostsFromStoredPriceLists() throws Exception {
		Lottery2 beltemex = lottery("Beltemex");
		try (FileWriter out = new FileWriter(new File(AppStorage.getDataDir(), LottolandPriceDownloader.getPriceFileName(beltemex)))) {
			out.write("{\"normalFee\":{\"1\":500,\"2\":900,\"5\":2000,\"10\":3500,\"20\":6500,\"50\":15000,\"100\":25000},"
					+ "\"dyjPrices\":[{\"id\":\"10\",\"value\":700},{\"id\":\"1\",\"value\":100}],\"currency\":\"EUR\",\"valid\":true}");
		}
		Prefs.getInstance().putBoolean("lottolandPricesValid_Beltemex", true);
		BelteMexTicket ticket = (BelteMexTicket) beltemex.createTicket();
		ticket.setShareDivisor(10);
		ticket.setDoubleJackpot(true);
		assertEquals(3500 + 700, new LottoLand().getTicketCosts(ticket, null, null));

		// a jackpot hunt costs each drawing played so far
		MegaMillionsTicket hunt = (MegaMillionsTicket) ticket(lottery("Megamillions"), LocalDate.of(2026, 11, 4), 0, DayOfWeek.WEDNESDAY);
		hunt.setJackpotHunt(true);
		play(hunt, null, new int[]{1, 2, 3, 4, 5}, 6);
		try (FileWriter out = new FileWriter(new File(AppStorage.getDataDir(), LottolandPriceDownloader.getPriceFileName(hunt.getLottery())))) {
			out.write("{\"lines\":{\"5\":{\"1\":[200]}}," + FEES + "}");
		}
		Prefs.getInstance().putBoolean("lottolandPricesValid_" + hunt.getLottery().getCode(), true);
		assertTrue(hunt.getParticipationCount() > 1);
		assertEquals(200L * hunt.getParticipationCount(), new LottoLand().getAlreadyIncurredTicketCosts(hunt, hunt.getParticipationDates()));
	}
}
