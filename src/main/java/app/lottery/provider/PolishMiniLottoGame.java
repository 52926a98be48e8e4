/*
 * Turns a customer order JSON into a MinilottoTicket and supplies the Polish Mini Lotto price
 * calculator, ticket encoder and names. parseTicket fills shared fields through OrderInfoParser
 * and adds weekdays from the drawing type. It then builds one MinilottoBet per order line, with a
 * position, a play type cut from the converted ticket type, and predictions from parsePredictions.
 */
package app.lottery.provider;

import org.threeten.bp.DayOfWeek;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import lottery.minilotto.MinilottoBet;
import lottery.minilotto.MinilottoPlayType;
import lottery.minilotto.MinilottoTicket;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolishMiniLottoGame  extends LotteryAdapter
{

    public PolishMiniLottoGame(Lottery2 lottery)
    {
        super(lottery);
    }

    @Override
    public Ticket parseTicket(JSONObject customerOrder)
            throws Exception {


        Ticket ticket= new MinilottoTicket();
        OrderInfoParser.fillTicket(ticket, customerOrder);

        // Map drawing type -> weekdays.
        String playType= OrderInfoParser.getDrawingType(customerOrder);
        // Each check below is independent. A two-letter day code, compared ignoring case, adds
        // that one day. ALLDAYS, compared with exact case, passes all seven checks and adds every
        // weekday. Any other value, such as "alldays", adds none.
        if("MO".equalsIgnoreCase(playType) || "ALLDAYS".equals(playType))
        {
            ticket.addWeekday(DayOfWeek.MONDAY);
        }
        if("TU".equalsIgnoreCase(playType) || "ALLDAYS".equals(playType))
        {
            ticket.addWeekday(DayOfWeek.TUESDAY);
        }
        if("WE".equalsIgnoreCase(playType) || "ALLDAYS".equals(playType))
        {
            ticket.addWeekday(DayOfWeek.WEDNESDAY);
        }
        if("TH".equalsIgnoreCase(playType) || "ALLDAYS".equals(playType))
        {
            ticket.addWeekday(DayOfWeek.THURSDAY);
        }
        if("FR".equalsIgnoreCase(playType) || "ALLDAYS".equals(playType))
        {
            ticket.addWeekday(DayOfWeek.FRIDAY);
        }
        if("SA".equalsIgnoreCase(playType) || "ALLDAYS".equals(playType))
        {
            ticket.addWeekday(DayOfWeek.SATURDAY);
        }
        if("SU".equalsIgnoreCase(playType) || "ALLDAYS".equals(playType))
        {
            ticket.addWeekday(DayOfWeek.SUNDAY);
        }

        JSONArray backendPlays= OrderInfoParser.getLines(customerOrder);
        for(int i=0; i<backendPlays.length(); i++)
        {
            JSONObject backendPlay= backendPlays.getJSONObject(i);
            MinilottoBet play= new MinilottoBet(ticket);
            // Positions are 1-based, so the first order line gets position 1.
            play.setTicketPosition(i + 1);
            String typeString= OrderInfoParser.getTicketType(backendPlay);
            typeString= OrderInfoParser.convertPlayType(typeString);
            // Only the text before the first underscore is kept, and only when that underscore is
            // not the first character: "ABC_DEF" becomes "ABC", while "_ABC" and "ABC" stay
            // unchanged.
            int pos= typeString.indexOf('_');
            if(pos > 0)
            {
                typeString= typeString.substring(0, pos);
            }
            play.setPlayType(new MinilottoPlayType(typeString));
            parsePredictions(play, backendPlay, false);
            ticket.addPlay(play);
        }

        return ticket;
    }

    @Override
    public PriceCalculator createPriceCalculator(JSONObject playJson) {
        return new PolishMiniLottoPrices(playJson);
    }

    @Override
    public TicketEncoder getTicketEncoder() {
        return new PolishMiniLottoTicketEncoder();
    }

    @Override
    public String getLotteryName() {
        return "polishMiniLotto";
    }

    @Override
    public String getTableName() {
        return "polishMiniLotto";
    }
}
