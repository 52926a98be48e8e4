/*
 * Converts one drawing object of order-info JSON into a EuromillionsTicket and supplies the
 * EuroMillions price calculator and ticket encoder. parseTicket lets OrderInfoParser fill the
 * common ticket fields, derives the draw weekdays from the drawing-type code, then builds one play
 * per entry of the lines array, typed from the converted line type and filled with its
 * predictions. Whether double jackpots are checked comes from a preference keyed by lottery code.
 */
package app.lottery.provider;

import de.callavan.lotto.util.Prefs;

import lottery.euromillions.EuromillionsBetType;
import lottery.euromillions.EuromillionsPlay;
import lottery.euromillions.EuromillionsTicket;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;

import org.json.JSONArray;
import org.json.JSONObject;

public class EuroMillionsProvider extends LotteryAdapter {

    EuroMillionsProvider(Lottery2 plugin) {
        super(plugin);
    }

    @Override
    public Ticket parseTicket(JSONObject jDraw) throws Exception {
        EuromillionsTicket ticket = new EuromillionsTicket();
        OrderInfoParser.fillTicket(ticket, jDraw);
        String drawType = OrderInfoParser.getDrawingType(jDraw);
        // Codes TU, FR and TUFR, in any letter case, give Tuesday, Friday or both; any other code
        // adds no weekday.
        if ("TU".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.TUESDAY);
        }
        else if ("FR".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.FRIDAY);
        }
        else if ("TUFR".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.TUESDAY);
            ticket.addWeekday(DayOfWeek.FRIDAY);
        }
        JSONArray jLines = OrderInfoParser.getLines(jDraw);
        for (int i = 0; i < jLines.length(); i++) {
            JSONObject jLine = jLines.getJSONObject(i);
            EuromillionsPlay play = new EuromillionsPlay(ticket);
            // Positions are 1-based: array index 0 becomes position 1.
            play.setTicketPosition(i + 1);
            String llPlayType = OrderInfoParser.getTicketType(jLine);
            String llType = OrderInfoParser.convertPlayType(llPlayType);

            play.setPlayType(new EuromillionsBetType(llType));
            parsePredictions(play, jLine, true);
            ticket.addPlay(play);
        }
        return ticket;
    }

    @Override
    public PriceCalculator createPriceCalculator(JSONObject jPlayRule) {
        return new EuroMillionsPriceCalculator(jPlayRule);
    }

    @Override
    public TicketEncoder getTicketEncoder() {
        return new EuroMillionsTicketEncoder();
    }

    @Override
    public boolean verifyDoubleJackpotAllowed() {
        // The key ends in this lottery's code, so each lottery is switched separately; with
        // nothing stored the result is true.
        return Prefs.getInstance().getBoolean("verifyDoubleJackpotAllowed_" + lottery.getCode(), true);
    }

    @Override
    public String getLotteryName() {
        return "euroMillions";
    }

    @Override
    public String getTableName() {
        return "euromillions";
    }
}
