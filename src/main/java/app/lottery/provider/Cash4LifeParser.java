/*
 * Builds a Cash4lifeTicket from order JSON. OrderInfoParser fills the shared fields, the drawing
 * type becomes weekdays, and each entry of the lines array becomes a play with its type,
 * predictions and one secondary number. The adapter also returns the matching encoder, a
 * DefaultPriceCalculator over a given price file, and two names. getTableName supplies the last
 * path segment of the price-list download URLs.
 */
package app.lottery.provider;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;
import app.games.cash4life.Cash4lifePlay;
import app.games.cash4life.Cash4lifePlayType;
import app.games.cash4life.Cash4lifeTicket;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.DayOfWeek;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cash4LifeParser extends LotteryAdapter {
	private static final String logTag = AppUtils.getClassTag(Cash4LifeParser.class);

	/**
	 * Package-private, so only code in this package can create the adapter.
	 */
	Cash4LifeParser(Lottery2 tableName) {
		super(tableName);
	}

	
	@Override
	public Ticket parseTicket(JSONObject data) throws Exception {
		Ticket result = new Cash4lifeTicket();
		
		// Common fields are filled before weekdays and plays are added.
		OrderInfoParser.fillTicket(result, data);
		
		// A two-letter code, matched ignoring case, adds one day; "ALLDAYS", matched exactly, adds
		// all seven; any other value leaves the weekday set empty.
		String dayStr = OrderInfoParser.getDrawingType(data);
		if ("MO".equalsIgnoreCase(dayStr) || "ALLDAYS".equals(dayStr)) 
			result.addWeekday(DayOfWeek.MONDAY);
		if ("TU".equalsIgnoreCase(dayStr) || "ALLDAYS".equals(dayStr)) 
			result.addWeekday(DayOfWeek.TUESDAY);
		if ("WE".equalsIgnoreCase(dayStr) || "ALLDAYS".equals(dayStr)) 
			result.addWeekday(DayOfWeek.WEDNESDAY);
		if ("TH".equalsIgnoreCase(dayStr) || "ALLDAYS".equals(dayStr)) 
			result.addWeekday(DayOfWeek.THURSDAY);
		if ("FR".equalsIgnoreCase(dayStr) || "ALLDAYS".equals(dayStr)) 
			result.addWeekday(DayOfWeek.FRIDAY);
		if ("SA".equalsIgnoreCase(dayStr) || "ALLDAYS".equals(dayStr))
			result.addWeekday(DayOfWeek.SATURDAY);
		if ("SU".equalsIgnoreCase(dayStr) || "ALLDAYS".equals(dayStr)) 
			result.addWeekday(DayOfWeek.SUNDAY);
		
		
		JSONArray lines = OrderInfoParser.getLines(data);
		for (int i = 0; i < lines.length(); i++) {
			JSONObject lineData = lines.getJSONObject(i);
			Cash4lifePlay line = new Cash4lifePlay(result);
			// Positions are 1-based, so the first array entry is position 1.
			line.setTicketPosition(i+1);

			String typeStr = OrderInfoParser.convertPlayType(OrderInfoParser.getTicketType(lineData));
			line.setPlayType(new Cash4lifePlayType(typeStr));
			
			// The inherited helper fills the play from lineData, after the play type has been set.
			parsePredictions(line, lineData, false);
			
			// A missing cashBall falls back to 1 after a warning, so every play still gets exactly
			// one secondary number; a stored -1 is handled the same as a missing value.
			int secNumber = lineData.optInt("cashBall", -1);
			if (secNumber == -1) {
				Log.w(logTag, "LL Order doesn't contain a CashBall value.");
				secNumber = 1;
			}
			line.setSecNumbers(new int[] { secNumber });
		
			result.addPlay(line);
		}
		
		return result;
	}
	
	
	@Override
	public PriceCalculator createPriceCalculator(JSONObject pricefile) {
		// Prices come from the base-class rules unchanged.
		return new DefaultPriceCalculator(pricefile);
	}


	@Override
	public TicketEncoder getTicketEncoder() {
		// Each call returns a new encoder.
		return new Cash4LifeEncoder();
	}

	
	@Override
	public String getLotteryName() {
		return "cash4Life";
	}
	
	
	@Override
	public String getTableName() {
		// The lower-case form serves as the price-list key, unlike getLotteryName.
		return "cash4life";
	}
}
