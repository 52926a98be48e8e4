/*
 * Turns one drawing object of order-info JSON into a LottoTicket and supplies the BrileLia price
 * calculator and ticket encoder used for 6aus49. After OrderInfoParser fills the common fields,
 * the drawing-type code sets the weekdays, each line becomes a LottoPlay whose type name is the
 * LottoVariant found by SpielTypeMapper, and finally the add-on game flags and ticket number are
 * read from the drawing object. For example, a line of type "vew_612" maps to VEW22 and gets the
 * play type LottoPlayType("VEW22").
 */
package app.lottery.provider;

import app.brilelia.LottoPlay;
import app.brilelia.LottoPlayType;
import app.brilelia.LottoTicket;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;

import org.json.JSONArray;
import org.json.JSONObject;

public class German6aus49Provider extends LotteryAdapter {

    German6aus49Provider(Lottery2 plugin) {
        super(plugin);
    }

    @Override
    public Ticket parseTicket(JSONObject jDraw) throws Exception {
        LottoTicket ticket = new LottoTicket();
        OrderInfoParser.fillTicket(ticket, jDraw);
        String drawType = OrderInfoParser.getDrawingType(jDraw);
        // SA, MI and MISA, in any letter case, give Saturday, Wednesday or both; other codes add
        // no weekday.
        if ("SA".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.SATURDAY);
        }
        else if ("MI".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.WEDNESDAY);
        }
        else if ("MISA".equalsIgnoreCase(drawType)) {
            ticket.addWeekday(DayOfWeek.SATURDAY);
            ticket.addWeekday(DayOfWeek.WEDNESDAY);
        }
        JSONArray jLines = OrderInfoParser.getLines(jDraw);
        for (int i = 0; i < jLines.length(); i++) {
            JSONObject jLine = jLines.getJSONObject(i);
            LottoPlay play = new LottoPlay(ticket);
            play.setTicketPosition(i + 1);
            String llPlayType = OrderInfoParser.getTicketType(jLine);
            // Line types must match a BrileLiaTicketEncoder.PlayType name, ignoring case; an
            // unknown name throws and the whole ticket fails to parse.
            play.setPlayType(new LottoPlayType(SpielTypeMapper.fromSpielTypeName(llPlayType).name()));
            parsePredictions(play, jLine, false);
            ticket.addPlay(play);
        }
        // These keys are read from the drawing, not from a line, so they apply to the whole
        // ticket; absent keys give false, and 0 for the ticket number.
        ticket.setSpiel77(jDraw.optBoolean("spiel77", false));
        ticket.setSuper6(jDraw.optBoolean("super6", false));
        ticket.setGluecksSpirale(jDraw.optBoolean("gluecksspirale", false));
        ticket.setTicketNo(jDraw.optInt("nr", 0));
        return ticket;
    }

    @Override
    public PriceCalculator createPriceCalculator(JSONObject jPlayRule) {
        return new BrileLiaPriceCalculator(jPlayRule);
    }

    @Override
    public TicketEncoder getTicketEncoder() {
        return new BrileLiaTicketEncoder();
    }

    @Override
    public String getLotteryName() {
        return "german6aus49";
    }

    @Override
    public String getTableName() {
        return "german6aus49";
    }
}
