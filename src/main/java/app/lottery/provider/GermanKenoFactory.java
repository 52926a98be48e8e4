/*
 * Adapts German Keno to the LotteryAdapter interface. parseTicket turns one order ticket into a
 * KenoTicket with one KenoPlay per line. KenoPrices prices that ticket and KenoTicketEncoder
 * serializes it. Both read the stake per play and the ticket number set during parsing, and
 * OrderInfoParser matches getLotteryName against an order ticket's "lottery" value.
 */
package app.lottery.provider;

import app.keno.KenoNormalPlay;
import app.keno.KenoPlay;
import app.keno.KenoTicket;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import de.callavan.lotto.provider.ProviderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

/**
 * Builds Keno tickets from order JSON and supplies the Keno price calculator, encoder and table
 * name. Keno is drawn daily, and a Keno ticket's duration counts days.
 */
public class GermanKenoFactory extends LotteryAdapter {

    GermanKenoFactory(Lottery2 lottery) {
        super(lottery);
    }

    /**
     * The order's "stake" is the ticket's stake per play (100 = the base stake), and "nr" the Plus 5
     * number; without "nr" Plus 5 is off (-1).
     */
    @Override
    public Ticket parseTicket(JSONObject jDraw) throws Exception {
        KenoTicket ticket = new KenoTicket();
        // The common fields come first, including the duration from "weeks"; the Keno fields below
        // are set afterwards.
        OrderInfoParser.fillTicket(ticket, jDraw);
        // every day of the week
        ticket.setEveryWeekday();
        ticket.setStakePerPlay(jDraw.optInt("stake", 100));
        // A missing "nr" leaves -1, which KenoPrices and KenoTicketEncoder both read as Plus 5
        // off.
        ticket.setTicketNo(jDraw.optInt("nr", -1));
        JSONArray jLines = OrderInfoParser.getLines(jDraw);
        for (int i = 0; i < jLines.length(); i++) {
            JSONObject jLine = jLines.getJSONObject(i);
            KenoPlay play = new KenoPlay(ticket);
            // Positions are 1-based, following the order of "lines".
            play.setTicketPosition(i + 1);
            // Keno has the one play type NORMAL; a line's Keno type is its count of numbers
            play.setPlayType(new KenoNormalPlay());
            // Only the primary numbers are read for a Keno line.
            play.setPrimNumbers(OrderInfoParser.getNumbers(jLine, true));
            ticket.addPlay(play);
        }
        return ticket;
    }

    @Override
    public PriceCalculator createPriceCalculator(JSONObject jPlayRule) {
        return new KenoPrices(jPlayRule);
    }

    @Override
    public TicketEncoder getTicketEncoder() {
        return new KenoTicketEncoder();
    }

    @Override
    public String getLotteryName() {
        // Must match an order ticket's "lottery" value, which OrderInfoParser compares ignoring
        // case.
        return "germanKeno";
    }

    @Override
    public String getTableName() {
        return "germanKeno";
    }

    /**
     * The line prices of the list are for the base stake and scale with the multiplier. Plus 5 is
     * priced by the "additionalLotteryPrice" entry with id "plus5", once a draw.
     */
    static class KenoPrices extends PriceCalculator {

        KenoPrices(JSONObject json) {
            super(json);
        }

        /**
         * The base price multiplies by weeks and weekdays, while Keno's duration already counts
         * the daily draws, so the weekday factor is taken out again. An unlimited ticket stays
         * priced for one week of draws.
         */
        @Override
        public ProviderInfo calculatePrice(Ticket ticket) {
            ProviderInfo info = super.calculatePrice(ticket);
            // Example: 14 days at 100 a line per draw gives a base of 14 * 7 * 100 = 9800, and
            // dividing by 7 gives 1400. Unlimited tickets skip the division, as does a weekday
            // count of 0, which would otherwise divide by zero.
            if (!ticket.isUnlimited() && ticket.getWeekdayCount() > 0) {
                info.costs /= ticket.getWeekdayCount();
            }
            return info;
        }

        /**
         * Example: a line at 100 with a stake per play of 200 costs 200; with Plus 5 at 75 the first line
         * costs 275.
         */
        @Override
        protected int getLinePrice(Ticket ticket, int lineIndex) {
            // Multiplies before dividing, so a stake of 150 keeps its share: 100 * 150 / 100 =
            // 150. Any remainder is truncated.
            int linePrice = super.getLinePrice(ticket, lineIndex) * ((KenoTicket) ticket).getStakePerPlay() / 100;
            // Plus 5 goes onto the first line only, so it is charged once per draw however many
            // lines the ticket has.
            if (lineIndex == 0 && ticket.getTicketNo() > -1) {
                // "additionalLotteryPrice" is read as a single object here and counts only when
                // its id is "plus5"; any other id adds nothing.
                JSONObject jPlus5 = json.optJSONObject("additionalLotteryPrice");
                if (jPlus5 != null && "plus5".equals(jPlus5.optString("id", ""))) {
                    linePrice += getValue(jPlus5);
                }
            }
            return linePrice;
        }
    }

    /**
     * Encodes a Keno ticket as a string that starts with "GK": the duration in days as two hex
     * digits (unlimited 0x84), the stake per play as encodeNumber of stakePerPlay / 100, the Plus 5
     * number as five digits or "-----", the 2-character first participation date, and for each
     * play its Keno type (its count of numbers; the app's Keno plays all have the NORMAL play type)
     * as an alphabet character, its numbers by encodeNumber and a terminating zero.
     */
    static class KenoTicketEncoder extends TicketEncoder {

        /**
         * 0x80 marks an unlimited ticket; with 4 added it is written "84".
         */
        private static int cFlagBit = Integer.parseInt("0000000010000000", 2);

        @Override
        public String encodeTicket(Ticket ticket, boolean emailConsentFlag,
                                   boolean pushConsentFlag, boolean encodeAll) {
            // Throws ClassCastException for any other ticket type.
            KenoTicket kenoTicket = (KenoTicket) ticket;
            StringBuilder sb = new StringBuilder("GK");

            // Example: 7 days gives "07", padded to two hex digits.
            int duration = kenoTicket.isUnlimited() ? cFlagBit + 4 : kenoTicket.getDurationInWeeks();
            sb.append(StringPadder.padLeft(Integer.toHexString(duration), 2, '0'));
            // The stake is written in units of the base stake, so 200 gives encodeNumber(2);
            // integer division drops any remainder.
            sb.append(encodeNumber(kenoTicket.getStakePerPlay() / 100));
            // Five dashes keep the field's width when Plus 5 is off.
            sb.append(kenoTicket.getTicketNo() > -1 ? kenoTicket.formatTicketNo() : "-----");

            LocalDate firstParticipation = kenoTicket.getFirstParticipation();
            sb.append(alphabet[firstParticipation.getDayOfMonth()]);
            sb.append(alphabet[firstParticipation.getMonthValue()]);

            for (Play play : kenoTicket.getPlays()) {
                // The count of numbers is the Keno type, e.g. a line of 6 numbers gives
                // alphabet[6].
                sb.append(alphabet[play.getPrimNumbers().length]);
                for (int n : play.getPrimNumbers()) {
                    sb.append(encodeNumber(n));
                }
                sb.append('0');
            }

            return sb.toString();
        }
    }
}
