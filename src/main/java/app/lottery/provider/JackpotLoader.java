/*
 * Turns one drawing object of order-info JSON into a PowerballDrawings ticket and supplies the
 * Powerball price calculator and encoder. Common fields come from OrderInfoParser, the
 * drawing-type code sets Thursday, Sunday or both, and each line becomes a PowerballBet with its
 * converted play type, its predictions, a required power ball as its only secondary number and the
 * ticket-wide powerPlay flag. Double-jackpot checking is read from a preference keyed by lottery
 * code.
 */
package app.lottery.provider;

import de.callavan.lotto.util.Prefs;

import lottery.powerball.PowerballBet;
import lottery.powerball.PowerballDrawings;
import lottery.powerball.PowerballPlayType;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;

import org.json.JSONArray;
import org.json.JSONObject;

public class JackpotLoader extends LotteryAdapter {

    JackpotLoader(Lottery2 plugin) {
        super(plugin);
    }

    @Override
    public Ticket parseTicket(JSONObject jDraw) throws Exception {
        PowerballDrawings ticket = new PowerballDrawings();
        OrderInfoParser.fillTicket(ticket, jDraw);
        String drawType = OrderInfoParser.getDrawingType(jDraw);
        // TH, SU and THSU, in any letter case, give Thursday, Sunday or both; other codes add no
        // weekday.
        if ("TH".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.THURSDAY);
        }
        else if ("SU".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.SUNDAY);
        }
        else if ("THSU".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.THURSDAY);
            ticket.addWeekday(DayOfWeek.SUNDAY);
        }
        // The powerPlay flag is read once per ticket, so every line gets the same value.
        boolean powerplayEnabled = jDraw.optBoolean("powerPlay", false);
        JSONArray jLines = OrderInfoParser.getLines(jDraw);
        for (int i = 0; i < jLines.length(); i++) {
            JSONObject jLine = jLines.getJSONObject(i);
            PowerballBet play = new PowerballBet(ticket);
            play.setTicketPosition(i + 1);
            String llPlayType = OrderInfoParser.getTicketType(jLine);
            String llType = OrderInfoParser.convertPlayType(llPlayType);

            play.setPlayType(new PowerballPlayType(llType));
            parsePredictions(play, jLine, false);
            // -1 marks an absent key, so a missing powerBall, or one stored as -1, throws and
            // stops the whole ticket; the message carries the line JSON.
            int powerBall = jLine.optInt("powerBall", -1);
            if (powerBall == -1) {
                throw new Exception("No value for key \"powerBall\" found in play JSON: " + jLine);
            }
            play.setSecNumbers(new int[]{powerBall});
            play.setPowerplayEnabled(powerplayEnabled);
            ticket.addPlay(play);
        }
        return ticket;
    }

    @Override
    public PriceCalculator createPriceCalculator(JSONObject jPlayRule) {
        return new PowerBallPriceCalculator(jPlayRule);
    }

    @Override
    public TicketEncoder getTicketEncoder() {
        return new PowerBallTicketEncoder();
    }

    @Override
    public boolean verifyDoubleJackpotAllowed() {
        // Per-lottery key; returns true when nothing is stored.
        return Prefs.getInstance().getBoolean("verifyDoubleJackpotAllowed_" + lottery.getCode(), true);
    }

    @Override
    public String getLotteryName() {
        return "powerBall";
    }

    @Override
    public String getTableName() {
        return "powerball";
    }
}
