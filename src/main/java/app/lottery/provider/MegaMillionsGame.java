/*
 * Turns a customer order JSON into a MegaMillionsTicket and supplies the MegaMillions price
 * calculator, ticket encoder and names. parseTicket fills shared fields through OrderInfoParser
 * and maps the drawing type to weekdays. It then builds one MegaMillionsPlay per order line with
 * its play type, its predictions, a required Mega Ball and the order-wide megaplier flag.
 */
package app.lottery.provider;

import de.callavan.lotto.util.Prefs;

import org.threeten.bp.DayOfWeek;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import lottery.megamillions.MegaMillionsPlay;
import lottery.megamillions.MegaMillionsPlayType;
import lottery.megamillions.MegaMillionsTicket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Specific lottery functionalities for MegaMillions.
 */
public class MegaMillionsGame  extends LotteryAdapter {

    MegaMillionsGame(Lottery2 lottery)
    {
        super(lottery);
    }

    @Override
    public Ticket parseTicket(JSONObject customerOrder)
            throws Exception {

        Ticket ticket= new MegaMillionsTicket();
        OrderInfoParser.fillTicket(ticket, customerOrder);

        // WE, SA and WESA are matched ignoring case; any other drawing type, including null, adds
        // no weekday.
        String playType= OrderInfoParser.getDrawingType(customerOrder);
        if("WE".equalsIgnoreCase(playType))
        {
            ticket.addWeekday(DayOfWeek.WEDNESDAY);
        }
        else if("SA".equalsIgnoreCase(playType))
        {
            ticket.addWeekday(DayOfWeek.SATURDAY);
        }
        else if("WESA".equalsIgnoreCase(playType))
        {
            ticket.addWeekday(DayOfWeek.WEDNESDAY);
            ticket.addWeekday(DayOfWeek.SATURDAY);
        }

        // One order-level flag, false when absent, is copied onto every play in the loop below.
        boolean megaplierActive= customerOrder.optBoolean("megaplier", false);

        JSONArray backendPlays= OrderInfoParser.getLines(customerOrder);
        for(int i=0; i<backendPlays.length(); i++)
        {
            JSONObject backendPlay= backendPlays.getJSONObject(i);
            MegaMillionsPlay play= new MegaMillionsPlay(ticket);
            play.setTicketPosition(i + 1);
            String typeString= OrderInfoParser.getTicketType(backendPlay);
            typeString= OrderInfoParser.convertPlayType(typeString);
            play.setPlayType(new MegaMillionsPlayType(typeString));
            parsePredictions(play, backendPlay, false);

            // The default -1 marks a missing key, so a stored value of -1 is rejected as well; the
            // exception ends parsing of the whole order, not just this line.
            int x= backendPlay.optInt("megaBall", -1);
            if(x == -1)
            {
                throw new Exception("No value for key \"megaBall\" found in play JSON: "+backendPlay);
            }

            // The Mega Ball becomes the play's only secondary number.
            play.setSecNumbers(new int[]{x});
            play.setMegaplierEnabled(megaplierActive);

            ticket.addPlay(play);
        }

        return ticket;
    }

    @Override
    public PriceCalculator createPriceCalculator(JSONObject playJson) {
        return new MegaMillionsPrices(playJson);
    }

    @Override
    public TicketEncoder getTicketEncoder() {
        return new MegaMillionsTicketEncoder();
    }

    @Override
    public boolean verifyDoubleJackpotAllowed() {
        return Prefs.getInstance().getBoolean("verifyDoubleJackpotAllowed_"+lottery.getCode(), true);
    }

    @Override
    public String getLotteryName() {
        return "megaMillions";
    }

    @Override
    public String getTableName() {
        return "megamillions";
    }
}
