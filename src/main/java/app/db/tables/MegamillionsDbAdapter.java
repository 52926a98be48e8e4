/*
 * Stores Megamillions drawings in megamillionsDrawing and each play's megaplier flag in
 * megamillionsPlay, keyed by ticketId and ticketPosition. Ticket queries join that table after the
 * common play columns, so readPlayFromCursor runs the base reader, then steps past the joined key
 * columns to read the flag. JSON export adds a megaplier boolean to each play object under
 * json_plays, and import reads it back. The version-11 upgrade issues the same CREATE TABLE
 * statements as createDrawTable and createPlayTable, so upgraded and new databases share one
 * schema.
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
import lottery.megamillions.MegaMillionsDrawing;
import lottery.megamillions.MegaMillionsPlay;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MegamillionsDbAdapter extends LotteryDbAdapter
{

	MegamillionsDbAdapter(Lottery2 lottery)
	{
		super(lottery);
	}

	private static final String TAG = AppUtils.getClassTag(MegamillionsDbAdapter.class);

	@Override
	public void upgradeDatabase(SQLiteDatabase db, int currentVersion, int newVersion)
	{
		// Runs for any starting version below 11; from 11 on nothing is created.
		if (currentVersion < 11)
		{
			Log.i(TAG, "Updating " + lottery.getDescription() + " database tables to version 11");
			Log.i(TAG, "Adding tables: " + getDrawTableName() + ", " + getPlayTableName());

			db.execSQL(
					"CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, numbers TEXT NOT NULL, megaball TEXT NOT NULL, megaplier TEXT NOT NULL, prizes TEXT, " + " winners TEXT, " + " jackpotInM INTEGER " + " );");
			db.execSQL(
					"CREATE TABLE " + getPlayTableName() + " (ticketId INTEGER NOT NULL, ticketPosition INTEGER NOT NULL, megaplier INTEGER NOT NULL, " + " PRIMARY KEY (ticketId, ticketPosition)" + " );");
			Log.i(TAG, lottery.getDescription() + " database tables updated from version 10 to version 11.");
		}
	}

	@Override
	public JSONObject ticketToJson(Ticket ticket) throws JSONException
	{
		JSONObject json = ticketFieldsToJson(ticket);

		JSONArray playsArray = new JSONArray();
		for (Play play : ticket.getPlays())
		{
			JSONObject playJson = playToJson(play);
			// Every play of the ticket has to be a MegaMillionsPlay, or the cast throws
			// ClassCastException.
			playJson.put("megaplier", ((MegaMillionsPlay) play).isMegaplierEnabled());
			playsArray.put(playJson);
		}
		json.put("json_plays", playsArray);

		return json;
	}

	@Override
	public void createDrawTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, numbers TEXT NOT NULL, megaball TEXT NOT NULL,"
				+ " megaplier TEXT NOT NULL, prizes TEXT, " + " winners TEXT, " + " jackpotInM INTEGER " + " );");
	}

	@Override
	public String buildTicketPlayQuery()
	{
		// The literal matches getPlayTableName, so AP.* here is megamillionsPlay.
		return buildPlayQueryWithTable("megamillionsPlay");
	}

	@Override
	public void fillDrawValues(ContentValues values, Drawing drawing, boolean fillDate)
	{
		MegaMillionsDrawing megaDrawing = (MegaMillionsDrawing) drawing;
		if (fillDate)
		{
			values.put("ziehungDate", DateUtil.formatDate(megaDrawing.getDate()));
		}
		values.put("numbers", megaDrawing.formatPrimaryNumbers(false));
		values.put("megaball", megaDrawing.formatSecondaryNumbers(false));
		// The megaplier column is TEXT, so the number is stored as its decimal string.
		values.put("megaplier", Integer.toString(megaDrawing.getMegaplier()));
		if (megaDrawing.hasPrizes())
		{
			values.put("prizes", FormatUtils.longsToString(megaDrawing.getPrizes()));
		}
		else
		{
			// Putting an explicit null means an update also clears prizes stored earlier.
			values.put("prizes", (String) null);
		}
		if (megaDrawing.hasWinners())
		{
			values.put("winners", FormatUtils.intsToString(megaDrawing.getWinnerCounts()));
		}
		else
		{
			values.put("winners", (String) null);
		}
		values.put("jackpotInM", megaDrawing.getNextJackpotMillions());

	}

	@Override
	public Ticket jsonToTicket(JSONObject jsonTicket) throws JSONException
	{
		Ticket ticket = jsonToTicketFields(jsonTicket);

		JSONArray jsonPlays = jsonTicket.optJSONArray("json_plays");
		if (jsonPlays != null)
		{
			for (int i = 0; i < jsonPlays.length(); i++)
			{
				// The cast assumes the lottery's createTip returns a MegaMillionsPlay. A missing
				// megaplier key throws JSONException after the play has already been added to the
				// ticket.
				MegaMillionsPlay play = (MegaMillionsPlay) jsonToPlay(jsonPlays.getJSONObject(i), ticket);
				ticket.addPlay(play);

				play.setMegaplierEnabled(jsonPlays.getJSONObject(i).getBoolean("megaplier"));
			}
		}
		return ticket;
	}

	@Override
	public Drawing drawFromCursor(Cursor cur)
	{
		// Indexes 0 to 6 follow getDrawColumns order, so the cursor has to select the columns in
		// exactly that order.
		return new MegaMillionsDrawing(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getInt(6));
	}

	@Override
	public void createPlayTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + getPlayTableName() + " (ticketId INTEGER NOT NULL, ticketPosition INTEGER NOT NULL, megaplier INTEGER NOT NULL, "
				+ " PRIMARY KEY (ticketId, ticketPosition)" + " );");

	}

	@Override
	public void fillPlayValues(ContentValues playValues, Play play)
	{
		// The row is keyed by the ticket's dbId, so the ticket needs its database id before its
		// plays are written; the flag is stored as 1 or 0.
		playValues.put("ticketId", play.getTicket().getDbId());
		playValues.put("ticketPosition", play.getTicketPosition());
		playValues.put("megaplier", ((MegaMillionsPlay) play).isMegaplierEnabled() ? 1 : 0);
	}
	
	@Override
	public int readPlayFromCursor(Ticket ticket, Play play, Cursor cur, int i)
	{
		// A -1 from the base reader means no play in this row and is passed straight back.
		i = super.readPlayFromCursor(ticket, play, cur, i);
		if (i == -1)
			return i;

		// skip ticketId and ticketPosition of the play table
		i += 2;
		MegaMillionsPlay megaPlay = (MegaMillionsPlay)play;
		megaPlay.setMegaplierEnabled(cur.getInt(i++) == 1);

		return i;
	}

	@Override
	public String getPlayTableName()
	{
		return "megamillionsPlay";
	}

	@Override
	public String getDrawTableName()
	{
		return "megamillionsDrawing";
	}

	@Override
	public String[] getDrawColumns()
	{
		// Same order as the CREATE TABLE statement and the drawFromCursor indexes.
		return new String[]{"ziehungDate", "numbers", "megaball", "megaplier", "prizes", "winners", "jackpotInM"};
	}

}
