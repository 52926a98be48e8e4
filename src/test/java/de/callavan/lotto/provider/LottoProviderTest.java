/*
 * Checks the current provider's cost arithmetic against the small prices file that setUp writes
 * before each test. setUp first gives every lottery no drawings and no ticket types. It then
 * writes PRICES into the data directory and clears the cached HistoricalPrices object by
 * reflection, so the next price lookup reads this file. tearDown unsets the provider again. The
 * test picks a provider by name and prices a multi-week ticket, a subscription, a two-day ticket
 * with add-ons and a ticket with a stake, with every expectation in cents.
 */
package de.callavan.lotto.provider;

import app.brilelia.LottoTicket;
import app.brilelia.LottoVariant;
import app.keno.KenoTicket;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import de.callavan.lotto.TestApp;
import de.callavan.lotto.lottery.historicalprices.HistoricalPrices;
import de.callavan.lotto.util.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;

import static de.callavan.lotto.TestApp.play;
import static de.callavan.lotto.TestApp.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ticket costs from the historical prices, per provider. */
@RunWith(RobolectricTestRunner.class)
public class LottoProviderTest {

    /**
     * Prices are in cents, keyed per lottery by priceType and a yyyyMMdd validSince that applies
     * from that day on. The expectations below use the Calvoro type 0 entries (180, then 250), the
     * BrileLia type 3 and 4 values 250 and 500 as add-ons, and the Keno type 2 value 75 as a
     * per-drawing extra.
     */
    private static final String PRICES = "{\"lotteries\":["
            + "{\"name\":\"Calvoro\",\"prices\":[{\"price\":180,\"priceType\":0,\"validSince\":\"20120323\"},"
            + "{\"price\":250,\"priceType\":0,\"validSince\":\"20210101\"}]},"
            + "{\"name\":\"BrileLia\",\"prices\":[{\"price\":125,\"priceType\":2,\"validSince\":\"20130101\"},"
            + "{\"price\":250,\"priceType\":3,\"validSince\":\"20130101\"},{\"price\":500,\"priceType\":4,\"validSince\":\"20130101\"}]},"
            + "{\"name\":\"Keno\",\"prices\":[{\"price\":100,\"priceType\":0,\"validSince\":\"20040201\"},"
            + "{\"price\":75,\"priceType\":2,\"validSince\":\"20040201\"}]}]}";

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        // No lottery keeps drawings or ticket types from the start, so the costs come only from
        // the tickets built here.
        for (Lottery2 lottery : Lotteries.getInstance().getLotteries()) {
            lottery.setDrawings(new Drawing[0]);
            lottery.setTicketTypes(new Ticket[0]);
        }
        // Try-with-resources closes the writer, and so flushes the JSON, before the cached prices
        // are reset below.
        try (FileWriter out = new FileWriter(new File(AppStorage.getDataDir(), "historicalPrices.json"))) {
            out.write(PRICES);
        }
        // the prices file is read once per process; read this one
        Field instance = HistoricalPrices.class.getDeclaredField("theHistoricalPrices");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Unsets the provider chosen in the test, so the next test does not start with it.
        LottoProvider.clearCurrentLottoProvider();
    }

    @Test
    public void ticketCosts() {
        Lotteries lotteries = Lotteries.getInstance();
        // Selects the provider by name and returns it; the next line checks that this name gives
        // the Bayern class.
        LottoProvider provider = LottoProvider.setCurrentLottoProvider("Bayern");
        assertTrue(LottoProvider.getCurrentLottoProvider() instanceof Bayern);

        // two Fridays, a single play and a system play of 6 x 1 rows, 2.50 EUR a row in 2021
        Ticket calvoro = ticket(lotteries.getLotteryByInternalName("Calvoro"), LocalDate.of(2021, 1, 8), 2, DayOfWeek.FRIDAY);
        play(calvoro, null, null);
        // Adds a system play next to the plain single row above; the expected total counts 6 rows
        // for it.
        play(calvoro, "VOLL6_2", null);
        ProviderInfo costs = provider.computeTicketCosts(calvoro);
        // 1 + 6 = 7 rows at the 250 entry (the first participation is after its validSince) for 2
        // drawings, one Friday a week: 7 * 250 * 2 = 3500.
        assertEquals(7 * 250 * 2, costs.costs);
        assertFalse(costs.subscription);
        // a subscription costs per week, and what it has cost so far at the prices of each date
        // (before the first price: the fixed backup price, 2.00 EUR)
        Ticket subscription = ticket(lotteries.getLotteryByInternalName("Calvoro"), LocalDate.of(2021, 1, 8), 0, DayOfWeek.FRIDAY);
        play(subscription, null, null);
        costs = provider.computeTicketCosts(subscription);
        assertTrue(costs.subscription);
        // An interval of 1 means the costs are stated per week; 250 is the one row at the current
        // price.
        assertEquals(1, costs.interval);
        assertEquals(250, costs.costs);
        // Each date is priced on its own: the first lies before the 180 entry, so the fixed 200
        // applies; the second lies between the entries, giving 180; the third equals the 250
        // entry's validSince (inclusive) and the fourth is after it, giving 250 each, 880 in all.
        assertEquals(200 + 180 + 250 + 250, provider.getAlreadyIncurredTicketCosts(subscription, Arrays.asList(
                LocalDate.of(2012, 3, 16), LocalDate.of(2020, 12, 25), LocalDate.of(2021, 1, 1), LocalDate.of(2021, 1, 8))));

        // Lotto Saturday and Wednesday: Voll 7 (7 rows at 1.20 EUR) twice, Spiel 77 and
        // GluecksSpirale on the Saturday
        LottoTicket lotto = (LottoTicket) ticket(lotteries.getLotteryByInternalName("BrileLia"), LocalDate.of(2021, 1, 2), 1,
                DayOfWeek.SATURDAY, DayOfWeek.WEDNESDAY);
        play(lotto, "VOLL7", null);
        lotto.setSpiel77Sat(true);
        lotto.setGluecksSpirale(true);
        // Seven rows at 120 on two drawing days (Saturday and Wednesday) make 1680, and the
        // Saturday add-ons add 250 + 500 once, which gives 2430.
        assertEquals(2 * 7 * 120 + 250 + 500, provider.getTicketCosts(lotto, null, null));

        // Keno: three days at a stake of 2 EUR plus Plus 5
        KenoTicket keno = (KenoTicket) ticket(lotteries.getLotteryByInternalName("Keno"), LocalDate.of(2021, 1, 4), 3, DayOfWeek.MONDAY);
        play(keno, null, null);
        keno.setStakePerPlay(200);
        keno.setTicketNo(12345);
        // Three Monday drawings, each at the 200 stake plus the 75 extra: 3 * 275 = 825.
        assertEquals(3 * (200 + 75), provider.getTicketCosts(keno, null, null));

        // Lotto price per row: 0.75 EUR before 3 May 2013, 1.00 EUR, 1.20 EUR from 23 Sep 2020;
        // LottoLand keeps the old price until 7 June 2013
        assertEquals(7 * 75, provider.getLottoPlayPriceInCent(LocalDate.of(2013, 5, 1), LottoVariant.VOLL7));
        // 7 * 75 = 525 before the change and 7 * 100 = 700 just after it, so the provider switches
        // prices by the drawing date.
        assertEquals(7 * 100, provider.getLottoPlayPriceInCent(LocalDate.of(2013, 5, 4), LottoVariant.VOLL7));
        // On the very day of the 1.20 price the new price already applies, so that change date is
        // inclusive.
        assertEquals(120, provider.getLottoPlayPriceInCent(LocalDate.of(2020, 9, 23), LottoVariant.NORMAL));
        // A second provider class gives the old 525 on the same date where the current one gives
        // 700, so each provider may set its own change dates.
        assertEquals(7 * 75, new LottoLand().getLottoPlayPriceInCent(LocalDate.of(2013, 5, 4), LottoVariant.VOLL7));
    }
}
