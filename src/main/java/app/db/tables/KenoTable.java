/*
 * Converts Keno drawings and tickets between model objects, SQLite rows and JSON. The draw table
 * holds the numbers, plus5 text, prizes, winners and jackpot, and the extras table holds one
 * stakePerPlay value per ticket. The ticket query is built from the extras table alone, and plays
 * go through the base playToJson and jsonToPlay without Keno-specific fields. Rows are written by
 * fillDrawValues and fillTicketValues and read by drawFromCursor, positionally in getDrawColumns
 * order, and by readTicketFromCursor, which continues from the base adapter's column index.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.keno.KenoDrawing;
import app.keno.KenoTicket;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Ticket;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KenoTable extends LotteryDbAdapter {

    private static final String logTag = AppUtils.getClassTag(MegamillionsDbAdapter.class);

    KenoTable(Lottery2 lottery) {
        super(lottery);
    }

    @Override
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The single step runs at version 15: oldVersion 14 or lower gets both tables, and 15 or
        // higher gets nothing. Its schemas are identical to createDrawTable and createDrawExtras.
        int dbVersion = 14;

        if (oldVersion < (dbVersion += 1)) {
            Log.i(logTag, "Updating " + lottery.getDescription() + " database tables to version " + dbVersion);

            Log.i(logTag, "Adding table: " + getDrawTableName());
            db.execSQL("CREATE TABLE " + getDrawTableName()
                       + " (ziehungDate TEXT PRIMARY KEY, numbers TEXT NOT NULL, plus5 TEXT NOT NULL, "
                       + "prizes TEXT, "
                       + " winners TEXT, "
                       + " jackpotInM INTEGER "
                       + " );");

            // The extras table holds only the ticket id and its stake.
            db.execSQL("CREATE TABLE " + getExtraTableName()
                       + " (ticketId TEXT PRIMARY KEY, stakePerPlay INTEGER NOT NULL "
                       + " );");

            Log.i(logTag, lottery.getDescription() + " database tables updated from version " + (dbVersion - 1) + " to version " + dbVersion + ".");
        }
    }

    @Override
    public void createDrawExtras(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + getExtraTableName()
                   + " (ticketId TEXT PRIMARY KEY, stakePerPlay INTEGER NOT NULL "
                   + " );");
    }

    @Override
    public void createDrawTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + getDrawTableName()
                   + " (ziehungDate TEXT PRIMARY KEY, numbers TEXT NOT NULL, plus5 TEXT NOT NULL, "
                   + "prizes TEXT, "
                   + " winners TEXT, "
                   + " jackpotInM INTEGER "
                   + " );");
    }

    @Override
    public String buildTicketPlayQuery() {
        // The literal repeats getExtraTableName and must stay equal to it.
        return buildGameQuery("kenoTicket");
    }

    @Override
    public JSONObject ticketToJson(Ticket tip) throws JSONException {

        JSONObject json = ticketFieldsToJson(tip);
        // The value written under stakePerPlay is restored through setStakePerPlay in jsonToTicket
        // and readTicketFromCursor.
        json.put("stakePerPlay", ((KenoTicket) tip).getStakePerPlay());

        // plays
        JSONArray jsonPlays = new JSONArray();
        // Plays are exported with only the base play fields.
        for (Play play : tip.getPlays()) {
            jsonPlays.put(playToJson(play));
        }
        json.put("json_plays", jsonPlays);

        return json;
    }

    @Override
    public Ticket jsonToTicket(JSONObject json) throws JSONException {

        // stakePerPlay is read with getInt, which throws if the key is missing, so unlike
        // json_plays it is required.
        Ticket tip = jsonToTicketFields(json);

        // ticket fields:
        ((KenoTicket) tip).setStakePerPlay(json.getInt("stakePerPlay"));

        // plays
        JSONArray jsonPlays = json.optJSONArray("json_plays");
        // A missing json_plays array leaves the ticket with no plays.
        if (jsonPlays != null) {
            for (int i = 0; i < jsonPlays.length(); ++i) {
                tip.addPlay(jsonToPlay(jsonPlays.getJSONObject(i), tip));
            }
        }

        return tip;
    }

    @Override
    public void fillDrawValues(ContentValues values, Drawing drawing, boolean fillDate) {

        KenoDrawing enhancedDrawing = (KenoDrawing) drawing;

        // When fillDate is false the ziehungDate key is left out of values, so the row's primary
        // key is not touched.
        if (fillDate) {
            values.put("ziehungDate", DateUtil.formatDate(enhancedDrawing.getDate()));
        }
        values.put("numbers", enhancedDrawing.formatPrimaryNumbers(false));
        // plus5 is NOT NULL in the schema, so getPlus5Text must return a value.
        values.put("plus5", enhancedDrawing.getPlus5Text());
        // prizes and winners get an explicit null when the drawing has none, which clears any
        // earlier value.
        if (enhancedDrawing.hasPrizes()) {
            values.put("prizes", FormatUtils.longsToString(enhancedDrawing.getPrizes()));
        } else {
            values.put("prizes", (String)null);
        }
        if (enhancedDrawing.hasWinners()) {
            values.put("winners", FormatUtils.intsToString(enhancedDrawing.getWinnerCounts()));
        } else {
            values.put("winners", (String)null);
        }
        values.put("jackpotInM", Integer.valueOf(enhancedDrawing.getNextJackpotMillions()));
    }

    @Override
    public Drawing drawFromCursor(Cursor cursor) {
        // ziehungDate, numbers,  plus5,  prizes,  winners, jackpotInM
        return new KenoDrawing(
            cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
            cursor.getInt(5));
    }

    @Override
    public void fillTicketValues(ContentValues values, Ticket tip) {

        KenoTicket superEnaTicket = (KenoTicket) tip;
        // The ticket's database id is stored as an Integer key.
        values.put("ticketId", Integer.valueOf(superEnaTicket.getDbId()));
        values.put("stakePerPlay", Integer.valueOf(superEnaTicket.getStakePerPlay()));
    }

    @Override
    public int readTicketFromCursor(Ticket tip, Cursor cursor) {

        int col = super.readTicketFromCursor(tip, cursor);
        // The base reader returns the index of the extras table's ticketId, which is skipped to
        // reach stakePerPlay.
        col++; // skip ticketId
        KenoTicket superEnaTicket = (KenoTicket) tip;
        superEnaTicket.setStakePerPlay(cursor.getInt(col++));

        return col;
    }

    @Override
    public String getExtraTableName() {
        return "kenoTicket";
    }

    @Override
    public String getDrawTableName() {
        return "kenoDrawing";
    }

    @Override
    public String[] getDrawColumns() {
        // The order must match the indices used in drawFromCursor.
        String[] allColumns = new String[] {
            "ziehungDate", "numbers", "plus5", "prizes", "winners", "jackpotInM"
        };
        return allColumns;
    }


}
