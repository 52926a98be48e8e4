package app.lottery.provider;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import app.beltemex.BelteMexTicket;
import app.beltemex.Beltemex;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;

import org.json.JSONObject;

/**
 * Lottery game specifics for El Gordo.
 */
public final class BelteMexGame extends LotteryAdapter {

    private static final String logTag= AppUtils.getClassTag(BelteMexGame.class);

    public BelteMexGame(Lottery2 lottery) {
        super(lottery);
    }

    /**
     * Only order-level data and the share divisor are read; no plays are parsed here.
     */
    @Override
    public Ticket parseTicket(JSONObject ticketJson) throws Exception {
        BelteMexTicket ticket= new BelteMexTicket();
        OrderInfoParser.fillTicket(ticket, ticketJson);
        // A missing share and an explicit 0 both read as 0. Both fall back to 1, so the share divisor
        // is never zero.
        int shareDivisor= ticketJson.optInt("share");
        if(shareDivisor == 0)
        {
            Log.e(logTag, "Invalid El Gordo shareDivisor");
            shareDivisor= 1;
        }

        ticket.setShareDivisor(shareDivisor);
        return ticket;
    }

    @Override
    public boolean supportsOnlineDelivery() {
        // Short-circuits: the lottery is asked for the sales-window check only when the base
        // class allows delivery, and this is re-evaluated on every call.
        return super.supportsOnlineDelivery() && Beltemex.Companion.getInstance().isInSalesWindow();
    }

    @Override
    public BelteMexPrices createPriceCalculator(JSONObject pricesJson) {
        return new BelteMexPrices(pricesJson);
    }

    @Override
    public BelteMexTicketEncoder getTicketEncoder() {
        return new BelteMexTicketEncoder();
    }

    @Override
    public String getLotteryName() {
        return "belteMex";
    }

    @Override
    public String getTableName() {
        return "beltemex";
    }
}
