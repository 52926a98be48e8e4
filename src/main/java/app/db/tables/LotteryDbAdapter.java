/*
 * Maps one lottery's tickets, plays and drawings between SQLite rows, cursors and JSON. Subclasses
 * supply the drawing table, its columns, schema creation and upgrades, drawing conversion and the
 * ticket JSON wrapper. This base class supplies the shared ticket and play query SQL, positional
 * cursor readers for the common ticket and play columns, and JSON conversion of the common fields.
 * The cursor readers share a running column index: readTicketFromCursor returns the index after
 * the ticket columns, readPlayFromCursor continues from it and returns either the next index for
 * subclass columns or -1 when the row has no play.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import org.threeten.bp.LocalDate;
import org.threeten.bp.DayOfWeek;

import de.callavan.lotto.util.FormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LotteryDbAdapter {

	/**
	 * Package-private, so adapters can only be constructed from inside app.db.tables, where
	 * LotteryDbAdapterFactory picks the subclass.
	 */
	LotteryDbAdapter(Lottery2 lottery) {
		this.lottery = lottery;
	}

	public abstract String getDrawTableName();

	public abstract String[] getDrawColumns(); 

	/**
	 * Null by default; a subclass that keeps per-play columns in its own table returns that
	 * table's name, as the Megamillions adapter does with megamillionsPlay.
	 */
	public String getPlayTableName()
	{
		return null;
	}

	public String getExtraTableName()
	{
		return null;
	}

	public abstract void createDrawTable(SQLiteDatabase db);

	/**
	 * No-op default, matching the null play table name; subclasses that override getPlayTableName
	 * create that table here.
	 */
	public void createPlayTable(SQLiteDatabase db) {}

	public void createDrawExtras(SQLiteDatabase db) {}

	/**
	 * Every row is T.* then P.* then AP.*, and the positional readers depend on that order. The
	 * outer joins keep a ticket that has no plays, with null play columns that readPlayFromCursor
	 * detects. Sorting by dbId then ticketPosition keeps the rows of one ticket together with its
	 * plays in position order, newest participation first. The lottery code is placed between
	 * single quotes.
	 */
	protected String buildPlayQueryWithTable(String playTableName)
	{
		return "SELECT T.*, P.*, AP.* FROM ticket T "
				+ " LEFT OUTER JOIN play P "
				+ " ON T.dbId = P.ticketId LEFT OUTER JOIN " + playTableName + " AP "
				+ " ON  P.ticketId = AP.ticketId AND P.ticketPosition = AP.ticketPosition"
				+ " WHERE T.lotteryId = '" + lottery.getCode() + "' "
				+ " ORDER BY T.lastParticipation DESC, T.firstParticipation DESC, T.dbId, P.ticketPosition";
	}

	/**
	 * Variant without a lottery-specific play table, giving T.* then P.* per row; subclasses with
	 * their own play table override this and pass that table to buildPlayQueryWithTable.
	 */
	public String buildTicketPlayQuery()
	{
		return "SELECT T.*, P.* FROM ticket T LEFT OUTER JOIN play P ON T.dbId = P.ticketId"
				+ " WHERE T.lotteryId = '" + lottery.getCode() + "' "
				+ " ORDER BY T.lastParticipation DESC, T.firstParticipation DESC, T.dbId, P.ticketPosition";
	}

	/**
	 * The WHERE condition pairs each ticket with its row in the given per-ticket table G, so a
	 * ticket without a G row is left out, unlike the outer play join; columns arrive as T.*, G.*,
	 * P.*.
	 */
	protected String buildGameQuery(String ticketTableName)
	{
		return "SELECT T.*, G.*, P.* FROM ticket T, " + ticketTableName + " G "
				+ " LEFT OUTER JOIN play P"
				+ " ON T.dbId = P.ticketId"
				+ " WHERE T.lotteryId = '" + lottery.getCode() + "' "
				+ " AND T.dbId = G.ticketId"
				+ " ORDER BY T.lastParticipation DESC, T.firstParticipation DESC, T.dbId, P.ticketPosition";
	}

	/**
	 * Combines both joins with the same ordering; columns arrive as T.*, G.*, P.*, AP.*, so an
	 * index-based reader has to step past the G columns before the play part.
	 */
	protected String buildGamePlayQuery(String ticketTableName, String playTableName)
	{
		return "SELECT T.*, G.*, P.*, AP.* FROM ticket T, " + ticketTableName + " G "
				+ " LEFT OUTER JOIN play P "
				+ " ON T.dbId = P.ticketId LEFT OUTER JOIN " + playTableName + " AP "
				+ " ON  P.ticketId = AP.ticketId AND P.ticketPosition = AP.ticketPosition"
				+ " WHERE T.lotteryId = '" + lottery.getCode() + "' "
				+ " AND T.dbId = G.ticketId"
				+ " ORDER BY T.lastParticipation DESC, T.firstParticipation DESC, T.dbId, P.ticketPosition";
	}

	/**
	 * In the subclasses shown, the date key is put only when the flag is true, so the same method
	 * can fill values with or without the primary key.
	 */
	public abstract void fillDrawValues(ContentValues recordValues, Drawing drawing, boolean isDrawing);

	public void fillTicketValues(ContentValues ticketValues, Ticket ticket){}

	public void fillPlayValues(ContentValues playValues, Play play) {}

	/**
	 * Reads the ticket part of a row purely by position starting at column 0, so the query must
	 * select T.* first and in table column order. Nullable columns are tested with isNull before
	 * parsing. The return value is the index of the first column after the ticket, which callers
	 * pass on to readPlayFromCursor.
	 */
	public int readTicketFromCursor(Ticket game, Cursor cur)
	{
		int i = 0;
		game.setDbId(cur.getInt(i++));
		i++; // column 1 is not read
		game.setName(cur.getString(i++));
		game.setFirstParticipation(DateUtil.parseDate(cur.getString(i++)));
		if(!cur.isNull(i)) // lastParticipation
			game.setSubscriptionEnd(DateUtil.parseDate(cur.getString(i)));
		// Advancing outside the null check keeps every later index aligned whether or not the
		// column held a value; syncAccount and llDate follow the same pattern.
		i++;
		game.setDurationInWeeks(cur.getInt(i++));
		game.setTicketNo(cur.getInt(i++));
		// Boolean columns are stored as integers; only exactly 1 reads as true.
		game.setSystemTicket(cur.getInt(i++) == 1);
		game.setTicketIndex(cur.getInt(i++));
		game.setUid(cur.getLong(i++));
		game.setLastUpdate(DateUtil.parseDateTime(cur.getString(i++)));
		game.setSyncTime(cur.getLong(i++));
		if(!cur.isNull(i)) // syncAccount
			game.setDescription(cur.getString(i));
		i++;
		game.setOnlineTicket(cur.getInt(i++) == 1);
		game.setProvider(cur.getString(i++));
		game.setDoubleJackpot(cur.getInt(i++) == 1);
		game.setJackpotHunt(cur.getInt(i++) == 1);

		// Comma-separated enum names, as ticketFieldsToJson writes them. A blank string means no
		// weekdays. DayOfWeek.valueOf throws IllegalArgumentException on an unknown name.
		String weekdaySeparated = cur.getString(i++); 
		if(weekdaySeparated.trim().length() > 0) {
			for(String weekday : weekdaySeparated.split(",")) {
				game.addWeekday(DayOfWeek.valueOf(weekday));				
			}
		}

		game.setLlState(cur.getInt(i++));
		if(!cur.isNull(i)) // llDate
			game.setLlDate(DateUtil.parseDateTime(cur.getString(i)));
		i++;
		game.setCost(cur.getInt(i++));
		game.setCharge(cur.getInt(i++));

		game.setCostAndCharge(cur.getInt(i++));

		game.setMinimumJackpot(cur.getInt(i++));
		game.setLlCreatedExternally(cur.getInt(i++) == 1);
		game.setLlName(cur.getString(i++));
		game.setLlSubscriptionInterval(cur.getInt(i++));
		game.setChargeInterval(cur.getInt(i++));
		game.setJackpotRatio(cur.getFloat(i++));
		game.setParentUid(cur.getLong(i++));
		game.setChildUid(cur.getLong(i++));

		// A null lastParticipation column leaves the end unset, and in that case the end is set to
		// null explicitly.
		if(!game.hasSubscriptionEndSet())
			game.setSubscriptionEnd((LocalDate)null);

		// After the 31 ticket columns read above this is 31, the index where P.* begins in the
		// queries built here.
		return i;
	}

	public abstract void upgradeDatabase(SQLiteDatabase db, int currentVersion, int newVersion);

	public abstract Drawing drawFromCursor(Cursor drawingCursor);

	public abstract JSONObject ticketToJson(Ticket ticket) throws JSONException;

	public abstract Ticket jsonToTicket(JSONObject jsonTicket) throws JSONException;

	/**
	 * Takes the index returned by readTicketFromCursor. It first skips one play column and tests
	 * the next one, the ticket position; null there means the outer join found no play, so it
	 * returns -1 and adds nothing. Starting from 31, columns 32 to 38 are read and 39 is returned,
	 * the index where a subclass play table's AP.* columns begin.
	 */
	public int readPlayFromCursor(Ticket ticket, Play play, Cursor curPlays, int i)
	{
		i++;
		if (curPlays.isNull(i))
			return -1;

		play.setTicketPosition(curPlays.getInt(i++));
		i++; // skip one column
		// The stored play type string is turned back into pick rules by the lottery.
		play.setPlayType(lottery.createPickRules(curPlays.getString(i++)));
		play.setPrimNumbers(FormatUtils.parseInts(curPlays.getString(i++)));
		if(!curPlays.isNull(i)) {
			play.setSecNumbers(FormatUtils.parseInts(curPlays.getString(i)));
		}
		i++;
		play.setFullJackpotAssurance(curPlays.getInt(i++) == 1);
		play.setNote(curPlays.getString(i++));
		// The play is added only after all its columns are parsed.
		ticket.addPlay(play);
		return i;
	}

	/**
	 * Set once by the constructor; supplies the code used in the WHERE clauses and the factories
	 * for tickets, plays and pick rules.
	 */
	protected Lottery2 lottery;

	/**
	 * Writes the common ticket fields under the keys jsonToTicketFields reads back. Several keys
	 * differ from the setter names: weeks, ticketNameColor, syncAccount, providerClassName,
	 * llSubscrIntervall and share. lastParticipation and llDate are left out when unset instead of
	 * being written as null.
	 */
	protected JSONObject ticketFieldsToJson(Ticket ticket) throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("lotteryInternalName", ticket.getLottery().getCode());
		json.put("dbId", ticket.getDbId());
		json.put("name", ticket.getName());
		json.put("firstParticipation", DateUtil.formatDate(ticket.getFirstParticipation()));
		if(ticket.hasSubscriptionEndSet())
			json.put("lastParticipation", DateUtil.formatDate(ticket.getSubscriptionEnd()));
		json.put("weeks", ticket.getDurationInWeeks());
		json.put("ticketNo", ticket.getTicketNo());
		json.put("systemTicket", ticket.isSystemTicket());
		json.put("ticketNameColor", ticket.getTicketIndex());
		json.put("uid", ticket.getUid());
		json.put("lastUpdate", DateUtil.formatDateTime(ticket.getLastUpdate()));
		json.put("syncTime", ticket.getSyncTime());
		// The description is kept under the syncAccount key, matching the cursor column that
		// readTicketFromCursor passes to setDescription.
		json.put("syncAccount", ticket.getDescription());
		json.put("onlineTicket", ticket.isOnlineTicket());
		json.put("providerClassName", ticket.getProvider());
		json.put("doubleJackpot", ticket.isDoubleJackpot());
		json.put("jackpotHunt", ticket.isJackpotHunt());

		// Joins enum names with commas, for example MONDAY and THURSDAY give "MONDAY,THURSDAY"; no
		// weekdays give an empty string, which both readers treat as none.
		StringBuilder weekdaySeparated = new StringBuilder();
		boolean first = true;
		for(DayOfWeek weekday : ticket.getWeekdays()) {
			if(!first) weekdaySeparated.append(',');
			else first = false;
			weekdaySeparated.append(weekday.name());
		}
		json.put("weekdays", weekdaySeparated.toString());
		json.put("llState", ticket.getLlState());
		if(ticket.getLlDate() != null)
			json.put("llDate", DateUtil.formatDateTime(ticket.getLlDate()));
		json.put("cost", ticket.getCost());
		json.put("charge", ticket.getCharge());
		json.put("chargeInterval", ticket.getChargeInterval());
		json.put("costAndCharge", ticket.getCostAndCharge());
		json.put("minimumJackpot", ticket.getMinimumJackpot());
		json.put("llCreatedExternally", ticket.isLlCreatedExternally());
		json.put("llName", ticket.getLlName());
		json.put("llSubscrIntervall", ticket.getLlSubscriptionInterval());
		json.put("share", ticket.getJackpotRatio());
		json.put("parentUid", ticket.getParentUid());
		json.put("childUid", ticket.getChildUid());
		return json;
	}

	/**
	 * secNumbers is left out when null, and jsonToPlay then leaves the secondary numbers unset.
	 */
	protected JSONObject playToJson(Play play) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ticketPosition", play.getTicketPosition());
		json.put("playType", play.getPlayType());
		json.put("primNumbers", FormatUtils.intsToString(play.getPrimNumbers()));
		if(play.getSecNumbers() != null)
			json.put("secNumbers", FormatUtils.intsToString(play.getSecNumbers()));
		json.put("jackpotAssurance", play.isFullJackpotAssurance());
		json.put("playNote", play.getNote());
		return json;
	}


	/**
	 * Rebuilds a ticket from the keys ticketFieldsToJson writes. Keys read with get, getInt,
	 * getString, getBoolean or getLong are required and throw JSONException when missing. Keys
	 * read with opt methods fall back to defaults, so JSON lacking them still loads. Plays are not
	 * read here; subclasses add them.
	 */
	protected Ticket jsonToTicketFields(JSONObject jsonTicket) throws JSONException
	{
		Ticket ticket = lottery.createTicket();

		// Either the lottery code or its alternate code is accepted; a missing key makes get throw
		// JSONException before this comparison.
		if(!jsonTicket.get("lotteryInternalName").equals(ticket.getLottery().getCode())
				&& !jsonTicket.get("lotteryInternalName").equals(ticket.getLottery().getAlternateCode()))
			throw new JSONException("Unexpected or missing ticket type \"" + jsonTicket.get("lotteryInternalName") + "\" in fillCommonTicketFieldsFromJSONStrict().");
		ticket.setDbId(jsonTicket.getInt("dbId"));
		ticket.setName(jsonTicket.getString("name"));
		ticket.setFirstParticipation(DateUtil.parseDate(jsonTicket.getString("firstParticipation")));
		if(jsonTicket.optString("lastParticipation", null) != null)
			ticket.setSubscriptionEnd(DateUtil.parseDate(jsonTicket.getString("lastParticipation")));
		ticket.setDurationInWeeks(jsonTicket.getInt("weeks"));
		ticket.setTicketNo(jsonTicket.getInt("ticketNo"));
		ticket.setSystemTicket(jsonTicket.getBoolean("systemTicket"));
		ticket.setTicketIndex(jsonTicket.getInt("ticketNameColor"));
		ticket.setUid(jsonTicket.getLong("uid"));
		ticket.setLastUpdate(DateUtil.parseDateTime(jsonTicket.getString("lastUpdate")));
		ticket.setSyncTime(jsonTicket.getLong("syncTime"));
		if(jsonTicket.optString("syncAccount", null) != null)
			ticket.setDescription(jsonTicket.getString("syncAccount"));
		ticket.setOnlineTicket(jsonTicket.getBoolean("onlineTicket"));
		ticket.setProvider(jsonTicket.getString("providerClassName"));
		ticket.setDoubleJackpot(jsonTicket.getBoolean("doubleJackpot"));
		ticket.setJackpotHunt(jsonTicket.getBoolean("jackpotHunt"));

		String weekdaySeparated = jsonTicket.getString("weekdays"); 
		if(weekdaySeparated.trim().length() > 0) {
			for(String weekday : weekdaySeparated.split(",")) {
				ticket.addWeekday(DayOfWeek.valueOf(weekday));				
			}
		}

		ticket.setLlState(jsonTicket.getInt("llState"));

		if(jsonTicket.optString("llDate", null) != null)
			ticket.setLlDate(DateUtil.parseDateTime(jsonTicket.getString("llDate")));
		ticket.setCost(jsonTicket.getInt("cost"));
		ticket.setCharge(jsonTicket.getInt("charge"));
		// optInt without a fallback gives 0 when chargeInterval is missing, like minimumJackpot
		// below.
		ticket.setChargeInterval(jsonTicket.optInt("chargeInterval"));
		ticket.setCostAndCharge(jsonTicket.getInt("costAndCharge"));
		ticket.setMinimumJackpot(jsonTicket.optInt("minimumJackpot", 0));
		ticket.setLlCreatedExternally(jsonTicket.optBoolean("llCreatedExternally", false));

		ticket.setLlName(jsonTicket.optString("llName", null));

		// The fallback calls isUnlimited and hasLlState, so it has to run after the setters above;
		// for example an unlimited ticket with an ll state and no llSubscrIntervall key gets 4,
		// any other ticket 0.
		ticket.setLlSubscriptionInterval(jsonTicket.optInt("llSubscrIntervall", ticket.isUnlimited() && ticket.hasLlState() ? 4 : 0));

		// A missing share gives a jackpot ratio of 1.0.
		ticket.setJackpotRatio((float) jsonTicket.optDouble("share", 1.0));

		// Both uids fall back to -1 when the key is missing.
		ticket.setParentUid(jsonTicket.optLong("parentUid", -1));
		ticket.setChildUid(jsonTicket.optLong("childUid", -1));

		return ticket;
	}

	/**
	 * Builds the play through the lottery for the given ticket but does not add it; jsonToTicket
	 * in the subclasses calls addPlay itself.
	 */
	protected Play jsonToPlay(JSONObject jsonPlay, Ticket ticket) throws JSONException {
		Play play = lottery.createTip(ticket);
		play.setTicketPosition(jsonPlay.getInt("ticketPosition"));
		play.setPlayType(lottery.createPickRules(jsonPlay.getString("playType")));
		play.setPrimNumbers(FormatUtils.parseInts(jsonPlay.getString("primNumbers")));
		if(jsonPlay.optString("secNumbers", null) != null)
			play.setSecNumbers(FormatUtils.parseInts(jsonPlay.getString("secNumbers")));
		play.setFullJackpotAssurance(jsonPlay.getBoolean("jackpotAssurance"));
		// playNote is optional; when it is absent the note stays as createTip left it.
		if(jsonPlay.optString("playNote", null) != null)
			play.setNote(jsonPlay.getString("playNote"));
		return play;
	}	
}
