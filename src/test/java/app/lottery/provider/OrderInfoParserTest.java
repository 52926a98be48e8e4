/*
 * Checks how OrderInfoParser turns a vendor order into the app's ticket types. setUp writes one
 * order holding four tickets (6 of 49, Powerball, Keno and BelteMex) as a file on a local test
 * server, then points the order-info URL at it. The test asks for that order by its number and
 * checks each lottery's fields, in the order the JSON lists them.
 */
package app.lottery.provider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashSet;

import app.beltemex.BelteMexTicket;
import app.brilelia.LottoPlay;
import app.brilelia.LottoTicket;
import app.brilelia.LottoVariant;
import app.keno.KenoTicket;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.Prefs;
import lottery.powerball.PowerballDrawings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A vendor order, asked from the stand-in server, turned into the app's tickets. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoParserTest {

	@Rule
	public TestApp.Server server = new TestApp.Server();

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		Path data = server.newFolder("data").toPath();
		Files.createDirectories(data.resolve("api/client/v1/orders"));
		// The file is named after the order number, so it is served at the order URL plus that
		// number.
		Files.write(data.resolve("api/client/v1/orders/326100"), ("{\"tickets\":["
				+ "{\"lottery\":\"german6aus49\",\"state\":2,\"date\":\"20261215100012\",\"cost\":1100,\"firstDraw\":\"20261216\","
				+ "\"weeks\":2,\"drawingType\":\"MISA\",\"spiel77\":true,\"super6\":false,\"gluecksspirale\":true,\"nr\":4711815,"
				+ "\"lines\":[{\"type\":\"VOLL_007\",\"numbers\":[1,2,3,4,5,6,49],\"additionalNumbers\":[]}]},"
				+ "{\"lottery\":\"powerBall\",\"state\":2,\"date\":\"20261215100012\",\"cost\":2450,\"firstDraw\":\"20261217\","
				+ "\"weeks\":0,\"doubleJackpot\":true,\"drawingType\":\"THSU\",\"powerPlay\":true,"
				+ "\"lines\":[{\"type\":\"NORMAL\",\"numbers\":[1,22,40,61,69],\"powerBall\":26}]},"
				+ "{\"lottery\":\"germanKeno\",\"state\":2,\"date\":\"20261215100012\",\"cost\":1900,\"firstDraw\":\"20261215\","
				+ "\"weeks\":4,\"stake\":200,\"nr\":12345,"
				+ "\"lines\":[{\"type\":\"KENO_005\",\"numbers\":[1,2,3,4,70]}]},"
				+ "{\"lottery\":\"belteMex\",\"state\":2,\"date\":\"20261215100012\",\"cost\":3500,\"firstDraw\":\"20261222\",\"share\":10}"
				+ "]}").getBytes(StandardCharsets.UTF_8));
		int port = server.start(data);
		Prefs.getInstance().putString("lottolandOrderInfoUrl", "http://127.0.0.1:" + port + "/api/client/v1/orders");
	}

	@Test
	public void orderBecomesTheAppsTickets() throws Exception {
		// One ticket is created for each JSON entry, and the array keeps the JSON order.
		Ticket[] tickets = new OrderInfoParser("326100").getTickets();
		assertEquals(4, tickets.length);

		LottoTicket lotto = (LottoTicket) tickets[0];
		assertEquals("LottoLand", lotto.getProvider());
		assertEquals(2, lotto.getLlState());
		assertEquals(1100, lotto.getCostAndCharge());
		// The compact date string is read as year, month, day, hour, minute and second.
		assertEquals(LocalDateTime.of(2026, 12, 15, 10, 0, 12), lotto.getLlDate());
		assertEquals(LocalDate.of(2026, 12, 16), lotto.getFirstParticipation());
		assertEquals(2, lotto.getDurationInWeeks());
		// The drawingType code becomes the set of weekdays; a HashSet is used for the comparison
		// so their order does not count.
		assertEquals(EnumSet.of(DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY), new HashSet<>(lotto.getWeekdays()));
		assertEquals(LottoVariant.VOLL7, ((LottoPlay) lotto.getPlays().get(0)).getVariant());
		assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 49}, lotto.getPlays().get(0).getPrimNumbers());
		assertTrue(lotto.isSpiel77());
		assertFalse(lotto.isSuper6());
		assertTrue(lotto.isGluecksSpirale());
		assertEquals(4711815, lotto.getTicketNo());

		PowerballDrawings powerball = (PowerballDrawings) tickets[1];
		// weeks 0 is read as an open subscription.
		assertTrue(powerball.isUnlimited());
		assertTrue(powerball.isDoubleJackpot());
		assertEquals(EnumSet.of(DayOfWeek.THURSDAY, DayOfWeek.SUNDAY), new HashSet<>(powerball.getWeekdays()));
		Play line = powerball.getPlays().get(0);
		assertTrue(line.getPlayType().isNormal());
		assertArrayEquals(new int[]{1, 22, 40, 61, 69}, line.getPrimNumbers());
		// The separate powerBall field becomes the line's one secondary number.
		assertArrayEquals(new int[]{26}, line.getSecNumbers());
		assertTrue(powerball.isPowerplayEnabled());

		// Keno plays every day; its lines keep the app's one play type, whatever their count
		KenoTicket keno = (KenoTicket) tickets[2];
		// The Keno entry has no drawingType, yet all seven weekdays are set.
		assertEquals(7, keno.getWeekdayCount());
		assertEquals(200, keno.getStakePerPlay());
		assertEquals(12345, keno.getTicketNo());
		assertTrue(keno.getPlays().get(0).getPlayType().isNormal());
		assertArrayEquals(new int[]{1, 2, 3, 4, 70}, keno.getPlays().get(0).getPrimNumbers());
		assertFalse(keno.isSystemTicket());

		// This entry has no lines and no weekdays; only the share and cost come from it.
		assertEquals(10, ((BelteMexTicket) tickets[3]).getShareDivisor());
		assertEquals(3500, tickets[3].getCostAndCharge());
	}
}
