/*
 * Stores Minilotto drawings as date, numbers, prizes, winners and next jackpot in
 * minilottoDrawing. There is no extra play table, so tickets use the inherited query and play
 * reader, and the JSON carries only the common ticket and play fields under json_plays. The
 * version-16 upgrade creates the drawing table with the same statement as createDrawTable.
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
import lottery.minilotto.MinilottoDrawing;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinilottoDbAdapter extends LotteryDbAdapter
{

	MinilottoDbAdapter(Lottery2 lottery)
	{
		super(lottery);
	}

	private static final String TAG = AppUtils.getClassTag(MinilottoDbAdapter.class);

	@Override
	public void upgradeDatabase(SQLiteDatabase db, int currentVersion, int newVersion)
	{
		// Runs for any starting version below 16; from 16 on nothing is created.
		if (currentVersion < 16)
		{
			Log.i(TAG, "Updating " + lottery.getDescription() + " database tables to version 16");
			Log.i(TAG, "Adding table: " + getDrawTableName());

			db.execSQL(
					"CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, numbers TEXT NOT NULL," + " prizes TEXT, " + " winners TEXT, " + " jackpotInM INTEGER " + " );");
			Log.i(TAG, lottery.getDescription() + " database tables updated from version 15 to version 16.");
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
			playsArray.put(playJson);
		}
		// Plays go under json_plays, the key jsonToTicket reads back.
		json.put("json_plays", playsArray);

		return json;
	}

	@Override
	public void createDrawTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, numbers TEXT NOT NULL," + " prizes TEXT, " + " winners TEXT, " + " jackpotInM INTEGER "
				+ " );");

	}

	@Override
	public void fillDrawValues(ContentValues values, Drawing drawing, boolean fillDate)
	{
		MinilottoDrawing dr = (MinilottoDrawing) drawing;
		if (fillDate)
		{
			values.put("ziehungDate", DateUtil.formatDate(dr.getDate()));
		}
		values.put("numbers", dr.formatPrimaryNumbers(false));
		if (dr.hasPrizes())
		{
			values.put("prizes", FormatUtils.longsToString(dr.getPrizes()));
		}
		else
		{
			// Putting an explicit null means an update also clears prizes stored earlier.
			values.put("prizes", (String) null);
		}
		if (dr.hasWinners())
		{
			values.put("winners", FormatUtils.intsToString(dr.getWinnerCounts()));
		}
		else
		{
			values.put("winners", (String) null);
		}
		values.put("jackpotInM", dr.getNextJackpotMillions());
	}

	@Override
	public Ticket jsonToTicket(JSONObject jsonTicket) throws JSONException
	{
		Ticket ticket = jsonToTicketFields(jsonTicket);

		// optJSONArray gives null when json_plays is missing, and the ticket is then returned with
		// no plays.
		JSONArray jsonPlays = jsonTicket.optJSONArray("json_plays");
		if (jsonPlays != null)
		{
			for (int i = 0; i < jsonPlays.length(); i++)
			{
				Play play = jsonToPlay(jsonPlays.getJSONObject(i), ticket);
				ticket.addPlay(play);
			}
		}
		return ticket;
	}

	@Override
	public Drawing drawFromCursor(Cursor cur)
	{
		// Indexes 0 to 4 follow getDrawColumns order, so the cursor has to select the columns in
		// exactly that order.
		return new MinilottoDrawing(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getInt(4));
	}

	@Override
	public String getDrawTableName()
	{
		return "minilottoDrawing";
	}

	@Override
	public String[] getDrawColumns()
	{
		// Same order as the CREATE TABLE statement and the drawFromCursor indexes.
		return new String[]{"ziehungDate", "numbers", "prizes", "winners", "jackpotInM"};
	}
}
