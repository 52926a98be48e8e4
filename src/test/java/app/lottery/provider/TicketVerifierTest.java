/*
 * Checks how the verifier matches a ticket sent to the vendor against the order that the stub
 * server returns for the ticket's uid. setUp serves a temporary data folder and points the
 * order-info preference at its orders path. order() writes the order file a test needs, and sent()
 * builds the stored ticket in sent state 1. Each test asserts the verifier's result and what it
 * wrote back into the ticket's state, cost and date.
 */
package app.lottery.provider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDateTime;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.Prefs;

import static org.junit.Assert.assertEquals;

/** A ticket sent to the vendor checked against the vendor's order for it. */
@RunWith(RobolectricTestRunner.class)
public class TicketVerifierTest {

	@Rule
	public TestApp.Server server = new TestApp.Server();

	/**
	 * Folder served as the orders path, holding one file per uid.
	 */
	private Path orders;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		Path data = server.newFolder("data").toPath();
		orders = Files.createDirectories(data.resolve("api/client/v1/orders"));
		// The server is started before the preference is written, because the free port is only
		// known from this call.
		int port = server.start(data);
		Prefs.getInstance().putString("lottolandOrderInfoUrl", "http://127.0.0.1:" + port + "/api/client/v1/orders");
	}

	/**
	 * Writes the file named by the uid, with one ticket entry per state given and the entries
	 * alike apart from their state; with no states, the order has no tickets.
	 */
	private void order(long uid, int... states) throws Exception {
		StringBuilder json = new StringBuilder("{\"tickets\":[");
		for (int i = 0; i < states.length; i++) {
			// Every entry carries cost 360 and an order time, which the delivered test expects to
			// find copied into the ticket.
			json.append(i > 0 ? "," : "").append("{\"lottery\":\"german6aus49\",\"state\":").append(states[i])
					.append(",\"date\":\"20261215100012\",\"cost\":360,\"firstDraw\":\"20261216\",\"weeks\":1,")
					.append("\"drawingType\":\"MISA\",\"nr\":4711815,")
					.append("\"lines\":[{\"type\":\"NORMAL_006\",\"numbers\":[3,11,19,27,38,45]}]}");
		}
		Files.write(orders.resolve(Long.toString(uid)), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Ticket sent(long uid, LocalDateTime at) {
		Ticket ticket = Lotteries.getInstance().getLotteryByInternalName("BrileLia").createTicket();
		ticket.setUid(uid);
		// State 1 is the sent, unanswered state; the tests show the verifier leaves it in place
		// when it gets no usable answer.
		ticket.setLlState(1);
		ticket.setLlDate(at);
		return ticket;
	}

	/** Sent at 10:05, ordered at 10:00:12: delivered, with the vendor's cost and order time. */
	@Test
	public void deliveredOrderMarksTheTicketDelivered() throws Exception {
		order(1797325200000L, 2);
		Ticket stored = sent(1797325200000L, LocalDateTime.of(2026, 12, 15, 10, 5));
		// Vendor state 2 means delivered: the verifier copies the state, the cost and the order
		// time into the ticket, replacing the 10:05 send time.
		assertEquals(TicketVerifier.VerifyResult.DELIVERED, new TicketVerifier().verify(stored));
		assertEquals(2, stored.getLlState());
		assertEquals(360, stored.getCostAndCharge());
		assertEquals(LocalDateTime.of(2026, 12, 15, 10, 0, 12), stored.getLlDate());

		// a ticket imported without its send time takes the order time too
		order(14, 2);
		// A null send time is filled from the order in the same way.
		stored = sent(14, null);
		assertEquals(TicketVerifier.VerifyResult.DELIVERED, new TicketVerifier().verify(stored));
		assertEquals(LocalDateTime.of(2026, 12, 15, 10, 0, 12), stored.getLlDate());
	}

	@Test
	public void undeliveredOrMissingOrders() throws Exception {
		// Taken from the app's clock, so the ticket's age is measured against the 30-second limit
		// as the verifier measures it.
		LocalDateTime hourAgo = ZoneTimeUtil.getNow().minusHours(1);

		// the vendor's state 4 is not delivered once the ticket was sent over 30 seconds ago
		order(11, 4);
		// An hour old, well beyond 30 seconds, so state 4 counts as a final answer and is stored
		// in the ticket.
		Ticket stored = sent(11, hourAgo);
		assertEquals(TicketVerifier.VerifyResult.NOT_DELIVERED, new TicketVerifier().verify(stored));
		assertEquals(4, stored.getLlState());

		// an order without tickets while the ticket was just sent: still pending
		order(12);
		// Sent just now, inside the 30 seconds, so an empty order still means pending.
		stored = sent(12, ZoneTimeUtil.getNow());
		assertEquals(TicketVerifier.VerifyResult.NO_RESULT_AVAIL, new TicketVerifier().verify(stored));
		assertEquals(1, stored.getLlState());

		// two tickets for one uid are no answer; the ticket stays as it was
		order(13, 2, 2);
		// Two entries for one uid give no single answer, so neither the state nor the date is
		// touched.
		stored = sent(13, hourAgo);
		assertEquals(TicketVerifier.VerifyResult.NO_RESULT_AVAIL, new TicketVerifier().verify(stored));
		assertEquals(1, stored.getLlState());
		assertEquals(hourAgo, stored.getLlDate());
	}
}
