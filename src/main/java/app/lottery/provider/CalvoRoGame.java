/*
 * Turns a customer order JSON into a CalvoroTicket and supplies the CalvoRo price calculator,
 * ticket encoder and names. parseTicket first lets OrderInfoParser fill the shared ticket fields.
 * It then builds one CalvoroPlay per order line, taking the play type from the converted ticket
 * type and the numbers from parsePredictions, before adding the play to the ticket.
 */
package app.lottery.provider;

import de.callavan.lotto.util.Prefs;

import org.threeten.bp.DayOfWeek;

import app.calvoro.CalvoroPlay;
import app.calvoro.CalvoroPlayType;
import app.calvoro.CalvoroTicket;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game specific logic for CalvoRo lottery.
 */

public class CalvoRoGame  extends LotteryAdapter {

    CalvoRoGame(Lottery2 lottery)
    {
        super(lottery);
    }

    @Override
    public Ticket parseTicket(JSONObject customerOrder)
            throws Exception {

        Ticket ticket= new CalvoroTicket();
        OrderInfoParser.fillTicket(ticket, customerOrder);
        // Every CalvoRo ticket gets Friday, and the drawing type is not read.
        ticket.addWeekday(DayOfWeek.FRIDAY);

        JSONArray backendPlays= OrderInfoParser.getLines(customerOrder);
        for(int i=0; i<backendPlays.length(); i++)
        {
            JSONObject backendPlay= backendPlays.getJSONObject(i);
            CalvoroPlay play= new CalvoroPlay(ticket);
            // Positions are 1-based: the first order line becomes position 1.
            play.setTicketPosition(i + 1);
            String typeString= OrderInfoParser.getTicketType(backendPlay);
            typeString= OrderInfoParser.convertPlayType(typeString);
            play.setPlayType(new CalvoroPlayType(typeString));
            parsePredictions(play, backendPlay, true);
            ticket.addPlay(play);
        }

        return ticket;
    }

    @Override
    public PriceCalculator createPriceCalculator(JSONObject playJson) {
        return new CalvoRoPrices(playJson);
    }

    @Override
    public TicketEncoder getTicketEncoder() {
        return new CalvoRoTicketEncoder();
    }

    @Override
    public boolean verifyDoubleJackpotAllowed() {
        // Reads a per-lottery preference whose key ends with the lottery code; when that
        // preference was never stored, the default true is returned.
        return Prefs.getInstance().getBoolean("verifyDoubleJackpotAllowed_"+lottery.getCode(), true);
    }

    @Override
    public String getLotteryName() {
        return "calvoRo";
    }

    @Override
    public String getTableName() {
        return "calvoro";
    }
}
