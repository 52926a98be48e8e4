package de.callavan.lotto.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.tables.LotteryDbAdapter;
import app.db.tables.LotteryDbAdapterFactory;
import app.legacy.TicketJsonParser;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Ticket;

/**
 * This class converts tickets and dedicated settings to JSON and back.
 * 
 * Tickets JSON without the "json_tickets" list is read by the
 * older format parser.
 */
public class TicketJson {

	private static final String TAG = AppUtils.getClassTag(TicketJson.class);

	/**
	 * JSON syntax:
	 * <pre>
	 *    {
	 *       "tickets_version": 1,
	 *       "json_tickets": [ <list of json_ticket items> ]
	 *    }
	 * </pre>
	 */
	public static JSONObject ticketsToJson( Ticket[] tickets ) throws JSONException {
		JSONObject jsonTickets = new JSONObject();
		jsonTickets.put("tickets_version", 1);
		JSONArray jsonTicketList = new JSONArray();
		jsonTickets.put("json_tickets", jsonTicketList);
		for( Ticket ticket: tickets ){
			// The adapter is chosen per ticket, so one list may mix lotteries.
			LotteryDbAdapter ticketView = LotteryDbAdapterFactory.createAdapter(ticket.getLottery());
			JSONObject jsonTicket = ticketView.ticketToJson(ticket);
			jsonTicketList.put(jsonTicket);
		}
	    return jsonTickets;
	}

	/**
	 * Parser method for new JSON tickets format. Tickets that cannot be read are ignored.
	 */
	private static Ticket[] parseTicketList( JSONObject ticketsJson ) throws JSONException {
		JSONArray jsonTickets = ticketsJson.getJSONArray("json_tickets");
		List<Ticket> tickets = new ArrayList<Ticket>();
		// A ticket that fails to convert is logged and skipped. An element that is not an object
		// throws outside the try and fails the whole list.
		for( int i=0; i < jsonTickets.length(); i++ ){
			JSONObject jsonTicket = jsonTickets.getJSONObject(i);
			try{
				LotteryDbAdapter ticketView = lotteryFromJson(jsonTicket);
				Ticket ticket = ticketView.jsonToTicket(jsonTicket);
				tickets.add(ticket);
			}catch(Exception e){
				Log.e(TAG, "Reading ticket from tickets JSON failed. Ticket ignored.", e);
			}
		}
		return tickets.toArray(new Ticket[tickets.size()]);
	}

	private static LotteryDbAdapter lotteryFromJson( JSONObject jsonTicket ) throws JSONException {
		String lotteryInternalName = jsonTicket.getString("lotteryInternalName");
		Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName(lotteryInternalName);
		// An unknown name raises JSONException, which parseTicketList catches to skip only that
		// ticket.
		if( lottery == null ){
			throw new JSONException("Invalid or missing value for JSON name lotteryInternalName");			
		}
		return LotteryDbAdapterFactory.createAdapter(lottery);
	}

	/**
	 * Converter for old and new JSON tickets format.
	 * @param jsonTickets tickets JSON
	 * @return array of Ticket
	 * @throws JSONException 
	 */
	public static Ticket[] ticketsFromJson( JSONObject jsonTickets ) throws JSONException {
		// A missing "json_tickets" list marks the older format. When the list is present,
		// "tickets_version" is required, and getInt throws if it is absent.
		JSONArray jsonTicketList = jsonTickets.optJSONArray("json_tickets");
		if( jsonTicketList == null )
			return TicketJsonParser.parseTickets(jsonTickets);
		int jsonVersion = jsonTickets.getInt("tickets_version");
		switch( jsonVersion ){
			case 1: return parseTicketList( jsonTickets );
			// A new tickets_version needs its own case here, or every file written with it is
			// rejected.
			default: throw new JSONException("Unknown value \"" + jsonVersion + "\" found for JSON name tickets_version");
		}
	}

	/**
	 * JSON syntax:
	 * <pre>
	 *    {
	 *       "prefs_version": 1,
	 *       "alarmActivated": true,
	 *       "alarmNotifyNoGewinn": true,
	 *       "soundBigWin": null,
	 *       "soundSmallWin": null,
	 *       "soundNoWin": null,
	 *       "soundExpiredTickets": null,
	 *       "soundGeneralInfo": null
	 *    }
	 * </pre>
	 */
	public static JSONObject prefsToJson( AlarmSettings alarmSettings ) throws JSONException {
		JSONObject jsonSettings = new JSONObject();
		jsonSettings.put("prefs_version", 1);
		jsonSettings.put("alarmActivated",alarmSettings.alarmActivated);
		// The key must match the preferences key read in AlarmSettings.load.
		jsonSettings.put("alarmNotifyNoGewinn", alarmSettings.alarmNotifyNoWin);
		// org.json's put with a null value removes the key, so sounds that are not set are left
		// out rather than written as null.
		jsonSettings.put("soundBigWin", alarmSettings.soundBigWin);
		jsonSettings.put("soundSmallWin", alarmSettings.soundSmallWin);
		jsonSettings.put("soundNoWin", alarmSettings.soundNoWin);
		jsonSettings.put("soundExpiredTickets", alarmSettings.soundExpiredTickets);
		jsonSettings.put("soundGeneralInfo", alarmSettings.soundGeneralInfo);
	    return jsonSettings;
	}
	
}
