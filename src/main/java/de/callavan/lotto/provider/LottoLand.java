/*
 * Prices tickets for one provider and turns off paper ticket scanning for it. getTicketCosts sends
 * a BelteMexTicket to a price-list lookup. It sends MegaMillionsTicket and PowerballDrawings
 * either to the ticket's own getCostAndCharge() or to computeTicketCosts, and any other ticket to
 * the parent. computeTicketCosts loads a price JSON, lets the lottery's adapter calculate a
 * ProviderInfo and scales subscriptions up to a 4-week interval.
 * computeCostsFromCostsPerSubscriptionInterval then scales that interval price back down to the
 * ticket's participations. The layout and mark-text methods all throw
 * UnsupportedOperationException, which matches supportsNormalScheinScan returning false.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

import app.beltemex.BelteMexTicket;
import app.brilelia.LottoVariant;
import lottery.megamillions.MegaMillionsLottery;
import lottery.megamillions.MegaMillionsTicket;
import lottery.powerball.PowerballDrawings;
import lottery.powerball.PowerballGame;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import app.lottery.provider.BelteMexPrices;
import app.lottery.provider.LotteryAdapterFactory;
import app.lottery.provider.PriceCalculator;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalDate;

import java.util.List;

import org.json.JSONObject;

public class LottoLand extends LottoProvider {

    /**
     * Tag for the Log.e calls in the cost helpers.
     */
    private static final String logTag = AppUtils.getClassTag(LottoLand.class);

    /**
     * Turns a price for one 4-week interval into the price of the ticket's participations. It
     * divides by 4 to get one week, divides by the weekday count to get one drawing, then
     * multiplies by the participation count. Example: 4800 with 2 weekdays and 3 participations
     * gives 1200, then 600, then 1800. Integer division truncates at each step, so 1001 becomes
     * 250 after the first division.
     */
    private long computeCostsFromCostsPerSubscriptionInterval(Ticket ticket, long costs) {
        // Only subscription tickets have an interval price; any other ticket throws here.
        if (!ticket.isUnlimited()) {
            throw new RuntimeException("computeCostsFromCostsPerSubscriptionInterval() is only for subscription tickets!");
        }
        // The costs are for the 4-week subscription interval: computeTicketCosts multiplies the
        // weekly price by 4, and an ordered ticket's cost is for its interval of 4 weeks.
        costs /= 4;

        // A zero weekday count is logged and the division is skipped, so the weekly price is used
        // per participation instead of dividing by zero.
        if (ticket.getWeekdayCount() == 0) {
            Log.e(logTag, "ticket.getParticipationsPerWeek() = 0 for ticket: " + ticket);
        } else {
            costs /= ticket.getWeekdayCount();
        }

        costs *= ticket.getParticipationCount();
        return costs;
    }

    /**
     * Gives the cost of the whole ticket only; any non-null begin or end date throws. A positive
     * getCostAndCharge() is used as the cost directly. Otherwise the default price list is used, and
     * any failure while reading it is logged and returns 0.
     */
    private long getBeltemexTicketCosts(BelteMexTicket ticket, LocalDateTime beginDate, LocalDateTime endDate) {
        if (beginDate != null || endDate != null) {
            throw new IllegalArgumentException("Not yet implemented for begin or end != null");
        }

        if (ticket.getCostAndCharge() > 0) {
            return ticket.getCostAndCharge();
        } else {
            try {
                BelteMexPrices priceList = BelteMexPrices.createDefault();
                // The share divisor is the key into both fee lists; if either lookup fails, the
                // exception is caught below and the cost becomes 0.
                int cost = priceList.getNormalFee().get(ticket.getShareDivisor());
                // The double-jackpot surcharge uses the same divisor and is added on top of the
                // normal fee.
                if (ticket.isDoubleJackpot()) {
                    cost += priceList.getDyjPrices().get(ticket.getShareDivisor());
                }
                return cost;
            } catch (Exception e) {
                Log.e(logTag, "Computing Beltemex ticket costs using pricelist failed.", e);
                return 0;
            }
        }
    }

    /**
     * Returns null when no price JSON exists for the lottery; getTicketCosts treats that as cost
     * 0. For unlimited tickets the costs are multiplied by 4 and interval is set to 4. The
     * result always holds vendor prices.
     */
    @Override
    public ProviderInfo computeTicketCosts(Ticket ticket) {

        Lottery2 lottery = ticket.getLottery();
        // A null JSON means no price list exists for this lottery, so nothing is calculated.
        JSONObject priceJSON = PriceCalculator.loadPriceJson(lottery);
        if (priceJSON == null) {
            return null;
        }

        // The adapter chosen by the lottery builds a calculator from the JSON; the ProviderInfo it
        // returns is then adjusted in place below.
        ProviderInfo providerInfo = LotteryAdapterFactory.forLottery(lottery).createPriceCalculator(priceJSON).calculatePrice(ticket);
        providerInfo.subscription = ticket.isUnlimited();
        if (ticket.isUnlimited()) {
            providerInfo.costs *= 4;
            providerInfo.interval = 4;
        }
        providerInfo.vendorPrices = true;

        return providerInfo;
    }

    @Override
    public String getPriceCurrencyIsoCode(Lottery2 lottery) {
        // Both of these lottery types are priced in euros here; other lotteries keep the parent's
        // currency.
        if (lottery instanceof MegaMillionsLottery || lottery instanceof PowerballGame) {
            return "EUR";
        }
        return super.getPriceCurrencyIsoCode(lottery);
    }

    @Override
    public long getAlreadyIncurredTicketCosts(Ticket ticket, List<LocalDate> alreadyPlayed) {
        // For these types the already-played dates are ignored, and the full ticket cost, with no
        // date range, counts as incurred.
        if (ticket instanceof MegaMillionsTicket || ticket instanceof PowerballDrawings) {
            return getTicketCosts(ticket, null, null);
        }

        return super.getAlreadyIncurredTicketCosts(ticket, alreadyPlayed);
    }

    @Override
    public int getLottoPlayPriceInCent(LocalDate date, LottoVariant lottoVariant) {
        // Every date before the cutoff is priced as on the one fixed earlier date passed to super,
        // so all such dates share one price.
        if (date.isBefore(LocalDate.of(2013, 6, 7))) {
            return super.getLottoPlayPriceInCent(LocalDate.of(2013, 5, 1), lottoVariant);
        }
        return super.getLottoPlayPriceInCent(date, lottoVariant);
    }

    @Override
    public String getNormalMarkHelpText() {
        // This method and the other layout, mark and area methods below all throw;
        // supportsNormalScheinScan returns false to match.
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getNormalMarkHelpText()");
    }

    @Override
    public String getNormalMarkSampleImageFileName() {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getNormalMarkSampleImageFileName()");
    }

    @Override
    public int[] getNormalScheinLaufzeiten() {
        // Run lengths include 26 and 52, which no other provider in these files lists, and end
        // with 0.
        return new int[]{1, 2, 4, 8, 26, 52, 0};
    }

    @Override
    public String[] getNormalScheinMarkHelpTexts() {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getNormalScheinMarkHelpTexts()");
    }

    @Override
    public String[] getNormalScheinMarkHintTexts() {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getNormalScheinMarkHintTexts()");
    }

    @Override
    public PointF[] getNormalSpielArea(int spielIndex) {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getNormalSpielArea()");
    }

    @Override
    public float[] getNormalSpielMetrics() {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getNormalSpielMetrics()");
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getNormalSpielNoName()");
    }

    @Override
    public float getSpielfelderAspectRatio() {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method getSpielfelderAspectRatio()");
    }

    @Override
    public long getTicketCosts(Ticket ticket, LocalDateTime beginDate, LocalDateTime endDate) {
        // Only the BelteMexTicket path uses the begin and end dates; the other two ticket types
        // ignore them.
        if (ticket instanceof BelteMexTicket) {
            return getBeltemexTicketCosts((BelteMexTicket) ticket, beginDate, endDate);
        } else if (ticket instanceof MegaMillionsTicket || ticket instanceof PowerballDrawings) {

            // With LL state 2, the cost comes from getCostAndCharge() and the price list is not read.
            // Jackpot-hunt tickets multiply it by the participation count.
            if (ticket.hasLlState() && ticket.getLlState() == 2) {
                if (ticket.isUnlimited()) {
                    return computeCostsFromCostsPerSubscriptionInterval(ticket, ticket.getCostAndCharge());
                } else if (ticket.isJackpotHunt()) {
                    // Example: a stored charge of 250 with 4 participations gives 1000.
                    return ticket.getCostAndCharge() * ticket.getParticipationCount();
                } else {
                    return ticket.getCostAndCharge();
                }
            }

            // Net result for unlimited tickets: costs*4/4, divided by the weekday count, times
            // the participation count. A jackpot hunt is priced for one drawing, times the
            // participation count.
            ProviderInfo providerInfo = computeTicketCosts(ticket);
            // No price JSON yields a cost of 0 rather than an exception.
            if (providerInfo == null) {
                return 0;
            } else if (ticket.isUnlimited()) {
                // This interval price already carries the factor 4 from computeTicketCosts, so the
                // first division undoes it; the stored charge above is divided by 4 as it stands.
                return computeCostsFromCostsPerSubscriptionInterval(ticket, providerInfo.costs);
            } else if (ticket.isJackpotHunt()) {
                return providerInfo.costs * ticket.getParticipationCount();
            } else {
                return providerInfo.costs;
            }
        }

        // Every other ticket type uses the parent's pricing with the given dates.
        return super.getTicketCosts(ticket, beginDate, endDate);
    }

    @Override
    public void setNormalSpielfelderArea(PointF[] spielfelderPoints) {
        throw new UnsupportedOperationException("Provider \"" + getClassName() + "\" doesn't support method setNormalSpielfelderArea()");
    }

    @Override
    public int getProviderId() {
        // Fixed provider id; each provider in these files returns a different one.
        return 18;
    }

    @Override
    public String getProviderName() {
        // The name depends on AppUtils.isOnlineDeliveryActivated() at call time, so repeated calls
        // can differ.
        return AppUtils.isOnlineDeliveryActivated() ? "LOTTOLAND - Online-Lotto!" : "Lottoland";
    }

    @Override
    public String getProviderOrganizationShortName() {
        return "LOTTOLAND";
    }

    @Override
    public boolean isMemberOfLottoBlock() {
        return false;
    }

    @Override
    public boolean supportsCalvoRoAdditionalLotteries() {
        return false;
    }

    @Override
    public boolean supportsNormalScheinScan() {
        return false;
    }
}
