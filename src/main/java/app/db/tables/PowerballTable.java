/*
 * Maps Powerball drawings and plays between SQLite rows, ContentValues and JSON for the generic
 * LotteryDbAdapter base. Drawings are keyed by their formatted date, and plays by ticket id plus
 * position with a 0/1 powerplay flag. The column order returned by getDrawColumns is the order
 * drawFromCursor reads by index, so the two must change together. readPlayFromCursor lets the base
 * class consume its columns first and then reads the powerplay flag after them. upgradeDatabase
 * creates both tables for databases older than version 11.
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

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import lottery.powerball.PowerballBet;
import lottery.powerball.PowerballDrawing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerballTable extends LotteryDbAdapter {

	private static final String TAG = AppUtils.getClassTag(PowerballTable.class);

	PowerballTable(Lottery2 lottery) {
		super(lottery);
	}

	@Override
	public void createDrawTable(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE " +  getDrawTableName() + " ("
				+ "ziehungDate TEXT PRIMARY KEY, "
				+ "numbers TEXT NOT NULL, "
				+ "powerball TEXT NOT NULL, "
				+ "powerplay TEXT NOT NULL, "
				+ "prizes TEXT,  "
				+ "winners TEXT,  "
				+ "jackpotInM INTEGER "
				+ " );");
	}

	@Override
	public void createPlayTable(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE " +  getPlayTableName() + " ("
				+ "ticketId INTEGER NOT NULL, "
				+ "ticketPosition INTEGER NOT NULL, "
				+ "powerplay INTEGER NOT NULL, "
				+ " PRIMARY KEY (ticketId, ticketPosition) );");
	}

	@Override
	public String getDrawTableName() {
		return "powerballDrawing";
	}

	@Override
	public String getPlayTableName() {
		return "powerballPlay";
	}

	@Override
	public String buildTicketPlayQuery() {
		return buildPlayQueryWithTable("powerballPlay");
	}

	@Override
	public void fillPlayValues(ContentValues values, Play play) {
		values.put("ticketId", play.getTicket().getDbId());
		values.put("ticketPosition", play.getTicketPosition());
		// Every Play passed here must be a PowerballBet, or the cast throws ClassCastException;
		// the flag is stored as 1 or 0, and readPlayFromCursor treats only 1 as enabled.
		values.put("powerplay", ((PowerballBet)play).isPowerplayEnabled() ? 1 : 0);
	}

	@Override
	public void fillDrawValues(ContentValues values, Drawing drawing, boolean isInsert) {
		PowerballDrawing pbDrawing = (PowerballDrawing)drawing;
		// The date is the primary key, so it is written only on insert; updates keep the existing
		// key and rewrite the other columns.
		if ( isInsert ) {
			values.put("ziehungDate", DateUtil.formatDate(pbDrawing.getDate()));
		}
		values.put("numbers", pbDrawing.formatPrimaryNumbers(false));
		values.put("powerball", pbDrawing.formatSecondaryNumbers(false));
		// Unlike the play table's INTEGER column, the drawing's powerplay value is stored as the
		// text of the int.
		values.put("powerplay", Integer.toString(pbDrawing.getPowerPlay()));

		if ( pbDrawing.hasPrizes() ) {
			values.put("prizes", FormatUtils.longsToString(pbDrawing.getPrizes()));
		} else {
			// Putting an explicit null makes an update clear prizes stored earlier, instead of
			// leaving the old value in place.
			values.put("prizes", (String)null);
		}
		if ( pbDrawing.hasWinners() ) {
			values.put("winners", FormatUtils.intsToString(pbDrawing.getWinnerCounts()));
		} else {
			values.put("winners", (String)null);
		}
		values.put("jackpotInM", pbDrawing.getNextJackpotMillions());
	}

	@Override
	public String[] getDrawColumns() {
		return new String[] { "ziehungDate", "numbers", "powerball", "powerplay",
			"prizes", "winners", "jackpotInM"
		};
	}

	@Override
	public Drawing drawFromCursor(Cursor cursor) {
		// Indices 0 to 6 follow getDrawColumns exactly; jackpotInM at index 6 is read as an int
		// and the rest as strings.
		return new PowerballDrawing(cursor.getString(0), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6));
	}

	@Override
	public int readPlayFromCursor(Ticket ticket, Play play, Cursor cursor, int colIdx) {
		colIdx = super.readPlayFromCursor(ticket, play, cursor, colIdx);
		// -1 from the base class means the play could not be read, and it is passed on without
		// touching further columns.
		if ( colIdx == -1 ) {
			return -1;
		}
		// skip the next two columns
		colIdx += 2;
		PowerballBet bet = (PowerballBet)play;
		// The post-increment leaves colIdx past the powerplay column, so the caller gets the index
		// of the next unread column.
		bet.setPowerplayEnabled(cursor.getInt(colIdx++) == 1);

		return colIdx;
	}

	@Override
	public JSONObject ticketToJson(Ticket ticket) throws JSONException {
		JSONObject result = ticketFieldsToJson(ticket);

		JSONArray jsonPlays = new JSONArray();
		for (Play play : ticket.getPlays()) {
			JSONObject jsonPlay = playToJson(play);
			// The flag is added to the base play JSON under "powerplay", the key jsonToTicket
			// reads back.
			jsonPlay.put("powerplay", ((PowerballBet)play).isPowerplayEnabled());
			jsonPlays.put(jsonPlay);
		}

		result.put("json_plays", jsonPlays);

		return result;
	}

	@Override
	public Ticket jsonToTicket(JSONObject jsonTicket) throws JSONException {
		Ticket result = jsonToTicketFields(jsonTicket);

		JSONArray jsonPlays = jsonTicket.optJSONArray("json_plays");
		// A ticket without "json_plays" comes back with no plays rather than failing.
		if ( jsonPlays != null ) {
			for(int i = 0; i < jsonPlays.length(); i++) {
				PowerballBet powerball = (PowerballBet)jsonToPlay(jsonPlays.getJSONObject(i), result);
				result.addPlay(powerball);
				// getBoolean throws JSONException when "powerplay" is missing, so each play object
				// must carry the flag written by ticketToJson.
				powerball.setPowerplayEnabled(jsonPlays.getJSONObject(i).getBoolean("powerplay"));
			}
		}

		return result;
	}

	@Override
	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any database created before version 11 lacks both tables, so both are created here and
		// nothing is done for newer versions.
		if ( oldVersion < 11 ) {
			// Powerball tables are added with version 11.
			Log.i(TAG, "Updating " + lottery.getDescription() + " database tables to version 11");
			Log.i(TAG, "Adding tables: " + getDrawTableName() + ", " + getPlayTableName());

			createDrawTable(db);
			createPlayTable(db);

			Log.i(TAG, lottery.getDescription() + " database tables updated from version 10 to version 11.");
		}
	}
}
