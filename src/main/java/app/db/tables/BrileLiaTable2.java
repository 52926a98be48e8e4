/*
 * Converts Lotto tickets, plays and drawings between model objects, SQLite rows and JSON. Rows are
 * written by filling ContentValues in fillDrawValues, fillTicketValues and fillPlayValues, and
 * read back by drawFromCursor, readTicketFromCursor and readPlayFromCursor, where the two read
 * methods continue from the column index the base adapter returns. upgradeDatabase brings older
 * schemas to the shape that createDrawExtras, createDrawTable and createPlayTable build on a fresh
 * install. JSON export and import carry the same ticket flags and add per-play share counts and
 * superZahl, with defaults for keys that older exports lack.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.brilelia.BrileLiaDrawing;
import app.brilelia.LottoTicket;
import app.brilelia.LottoPlay;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage adapter for German Lotto. It uses a draw table ("ziehung"), a per-ticket extras table
 * ("brileLiaTicket") and a per-play table ("brileLiaPlay"). Columns are read back by
 * position, so the column order in the CREATE statements, the upgrade steps and getDrawColumns
 * must agree.
 */
public class BrileLiaTable2 extends LotteryDbAdapter {

    private static final String logTag = AppUtils.getClassTag(BrileLiaTable2.class);

    BrileLiaTable2(Lottery2 lottery) {
        super(lottery);
    }

    @Override
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each block adds to dbVersion before comparing, so the steps apply at versions 11, 13, 14
        // and 18 in that order. For example, oldVersion 12 skips the first block (12 < 11 is
        // false) and runs the other three.
        int dbVersion = 10;

        // Version 11 creates the extras table with only the three combined flags; the day-specific
        // columns and gsShareDivisor are appended by the later steps.
        if (oldVersion < (dbVersion += 1)) {
            Log.i(logTag, "Updating " + lottery.getDescription() + " database tables to version " + dbVersion);

            Log.i(logTag, "Adding table: " + getExtraTableName());
            db.execSQL("CREATE TABLE " + getExtraTableName()
                       + " (ticketId TEXT PRIMARY KEY, spiel77 INTEGER NOT NULL, super6 INTEGER NOT NULL, gluecksSpirale INTEGER NOT NULL "
                       + " );");

            Log.i(logTag, lottery.getDescription() + " database tables updated from version " + (dbVersion - 1) + " to version " + dbVersion + ".");
        }

        // Version 13 splits spiel77 and super6 into Wednesday and Saturday columns. The appended
        // column order ends up the same as in createDrawExtras, which readTicketFromCursor relies
        // on.
        if (oldVersion < (dbVersion += 2)) {
            Log.i(logTag, "Updating " + lottery.getDescription() + " database tables to version " + dbVersion);

            Log.i(logTag, "Adding Spiel 77 and Super 6 columns to " + getExtraTableName());
            db.execSQL("ALTER TABLE " + getExtraTableName() + " ADD COLUMN spiel77Wed INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + getExtraTableName() + " ADD COLUMN spiel77Sat INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + getExtraTableName() + " ADD COLUMN super6Wed INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + getExtraTableName() + " ADD COLUMN super6Sat INTEGER NOT NULL DEFAULT 0");
            // The copies must run after the ADD COLUMN statements, otherwise every existing ticket
            // would keep the default 0 and lose its participation on both days.
            db.execSQL("UPDATE " + getExtraTableName() + " SET spiel77Wed = spiel77");
            db.execSQL("UPDATE " + getExtraTableName() + " SET spiel77Sat = spiel77");
            db.execSQL("UPDATE " + getExtraTableName() + " SET super6Wed = super6");
            db.execSQL("UPDATE " + getExtraTableName() + " SET super6Sat = super6");

            Log.i(logTag, lottery.getDescription() + " database tables updated from version " + (dbVersion - 1) + " to version " + dbVersion + ".");
        }

        if (oldVersion < (dbVersion += 1)) {
            Log.i(logTag, "Updating " + lottery.getDescription() + " database tables to version " + dbVersion);

            Log.i(logTag, "Adding gsShareDivisor column to " + getExtraTableName());
            // The default of 1 gives existing tickets the same divisor that jsonToTicket assumes
            // when the key is absent.
            db.execSQL("ALTER TABLE " + getExtraTableName() + " ADD COLUMN gsShareDivisor INTEGER NOT NULL DEFAULT 1");

            Log.i(logTag, lottery.getDescription() + " database tables updated from version " + (dbVersion - 1) + " to version " + dbVersion + ".");
        }

        // Version 18 adds the play table with exactly the schema of createPlayTable; the two
        // statements have to be changed together.
        if (oldVersion < (dbVersion += 4)) {
            Log.i(logTag, "Updating " + lottery.getDescription() + " database tables to version " + dbVersion);

            Log.i(logTag, "Adding table " + getPlayTableName());
            db.execSQL("CREATE TABLE " + getPlayTableName()
                       + " (ticketId INTEGER NOT NULL, ticketPosition INTEGER NOT NULL, "
                       + "totalShares INTEGER NOT NULL DEFAULT 0, "
                       + "selectedShares INTEGER NOT NULL DEFAULT 0, "
                       + "superZahl INTEGER NOT NULL DEFAULT -1, "
                       + " PRIMARY KEY (ticketId, ticketPosition)"
                       + " );");

            Log.i(logTag, lottery.getDescription() + " database tables updated from version " + (dbVersion - 1) + " to version " + dbVersion + ".");
        }
    }

    @Override
    public void createDrawExtras(SQLiteDatabase db) {
        // Fresh-install layout: ticketId, three combined flags, four day flags, then
        // gsShareDivisor, which is the order readTicketFromCursor reads them in.
        db.execSQL("CREATE TABLE " + getExtraTableName()
                   + " (ticketId TEXT PRIMARY KEY, spiel77 INTEGER NOT NULL, super6 INTEGER NOT NULL, gluecksSpirale INTEGER NOT NULL, "
                   + " spiel77Wed INTEGER NOT NULL DEFAULT 0, spiel77Sat INTEGER NOT NULL DEFAULT 0, super6Wed INTEGER NOT NULL DEFAULT 0, super6Sat INTEGER NOT NULL DEFAULT 0, "
                   + "gsShareDivisor INTEGER NOT NULL DEFAULT 1 "
                   + " );");
    }

    @Override
    public void createDrawTable(SQLiteDatabase db) {
        // spielEinsatz is created here but is not listed in getDrawColumns, so drawFromCursor
        // never receives it.
        db.execSQL("CREATE TABLE " + getDrawTableName()
                   + " (ziehungDate TEXT PRIMARY KEY, gewinnZahlen TEXT NOT NULL, zusatzZahl INTEGER NOT NULL, "
                   + "superZahl INTEGER NOT NULL, spiel77 INTEGER NOT NULL, super6 INTEGER NOT NULL, gluecksSpirale TEXT, "
                   + " gewinnquoten TEXT, "
                   + " spielEinsatz LONG, winnersPerClass TEXT, jackpotInM INTEGER NOT NULL DEFAULT 0 );");
    }

    @Override
    public String buildTicketPlayQuery() {
        // The literal table names repeat getExtraTableName and getPlayTableName and must stay
        // equal to them.
        return buildGamePlayQuery("brileLiaTicket", "brileLiaPlay");
    }

    @Override
    public JSONObject ticketToJson(Ticket tip) throws JSONException {

        // Base ticket fields are written first; the Lotto-specific keys are added to the same
        // object.
        JSONObject json = ticketFieldsToJson(tip);

        LottoTicket lottoTicket = (LottoTicket) tip;

        // ticket flags:
        json.put("spiel77", lottoTicket.isSpiel77());
        json.put("super6", lottoTicket.isSuper6());
        json.put("gluecksSpirale", lottoTicket.isGluecksSpirale());

        // Both the combined and the day-specific flags are exported, so jsonToTicket can restore a
        // ticket from either form.
        json.put("spiel77Wed", lottoTicket.isSpiel77Wed());
        json.put("spiel77Sat", lottoTicket.isSpiel77Sat());
        json.put("super6Wed", lottoTicket.isSuper6Wed());
        json.put("super6Sat", lottoTicket.isSuper6Sat());
        json.put("gsShareDivisor", lottoTicket.getGsShareDivisor());

        // plays
        JSONArray jsonPlays = new JSONArray();
        for (Play play : lottoTicket.getPlays()) {
            // Each play gets the base play fields plus the share counts and superZahl, under the
            // keys jsonToTicket reads with defaults.
            JSONObject playJson = playToJson(play);
            LottoPlay lottoPlay = (LottoPlay) play;
            playJson.put("totalShares", lottoPlay.getTotalShares());
            playJson.put("selectedShares", lottoPlay.getSelectedShares());
            playJson.put("superZahl", lottoPlay.getSuperzahl());

            jsonPlays.put(playJson);
        }
        json.put("json_plays", jsonPlays);

        return json;
    }

    @Override
    public Ticket jsonToTicket(JSONObject json) throws JSONException {

        // The cast assumes jsonToTicketFields creates a LottoTicket for this lottery.
        LottoTicket lottoTicket = (LottoTicket) jsonToTicketFields(json);

        // ticket flags:
        try {
            // getBoolean throws JSONException when a key is missing or not a boolean, so any
            // failure among these four falls back to the combined spiel77 and super6 keys; setters
            // already called before the failure keep their values.
            lottoTicket.setSpiel77Wed(json.getBoolean("spiel77Wed"));
            lottoTicket.setSpiel77Sat(json.getBoolean("spiel77Sat"));
            lottoTicket.setSuper6Wed(json.getBoolean("super6Wed"));
            lottoTicket.setSuper6Sat(json.getBoolean("super6Sat"));
        } catch (JSONException e) {
            Log.i(logTag,"JSON file contains pre Spiel77Wed/Sat, Super6Wed/Sat values.");
            // If the combined keys are also missing, getBoolean throws again and the import of
            // this ticket fails.
            lottoTicket.setSpiel77(json.getBoolean("spiel77"));
            lottoTicket.setSuper6(json.getBoolean("super6"));
        }
        // gluecksSpirale is required, while gsShareDivisor falls back to 1, matching the column
        // default.
        lottoTicket.setGluecksSpirale(json.getBoolean("gluecksSpirale"));
        lottoTicket.setGsShareDivisor(json.optInt("gsShareDivisor", 1));

        // plays
        JSONArray jsonPlays = json.optJSONArray("json_plays");
        if (jsonPlays != null) {
            for (int i = 0; i < jsonPlays.length(); ++i) {
                // The play is added to the ticket before its Lotto fields are set; missing keys
                // default to 0, 0 and -1, the same values as the play table's column defaults.
                LottoPlay play = (LottoPlay) jsonToPlay(jsonPlays.getJSONObject(i), lottoTicket);
                lottoTicket.addPlay(play);
                play.setTotalShares(jsonPlays.getJSONObject(i).optInt("totalShares", 0));
                play.setSelectedShares(jsonPlays.getJSONObject(i).optInt("selectedShares", 0));
                play.setSuperzahl(jsonPlays.getJSONObject(i).optInt("superZahl", -1));
            }
        }

        return lottoTicket;
    }

    @Override
    public void fillDrawValues(ContentValues values, Drawing drawing, boolean fillDate) {

        BrileLiaDrawing lottoDrawing = (BrileLiaDrawing) drawing;

        // When fillDate is false the ziehungDate key is left out of values, so the primary key of
        // an existing row is not touched.
        if (fillDate) {
            values.put("ziehungDate", DateUtil.formatDate(lottoDrawing.getDate()));
        }
        values.put("gewinnZahlen", lottoDrawing.formatPrimaryNumbers(false));
        // zusatzZahl is NOT NULL, so a drawing without one is stored as 0 rather than null.
        if (lottoDrawing.hasNoZusatzzahl()) {
            values.put("zusatzZahl", Integer.valueOf(0));
        } else {
            values.put("zusatzZahl", Integer.valueOf(lottoDrawing.getZusatzzahl()));
        }
        values.put("superZahl", Integer.valueOf(lottoDrawing.getSuperZahl()));
        values.put("spiel77", Integer.valueOf(lottoDrawing.getSpiel77Number()));
        values.put("super6", Integer.valueOf(lottoDrawing.getSuper6Number()));
        // The nullable text columns get an explicit null when the drawing has no data, which
        // clears any value stored earlier.
        if (lottoDrawing.hasGluecksSpiraleLastDigit()) {
            values.put("gluecksSpirale", lottoDrawing.joinGluecksSpiraleNumbers());
        } else {
            values.put("gluecksSpirale", (String)null);
        }
        if (lottoDrawing.hasPrizes()) {
            values.put("gewinnquoten", FormatUtils.longsToString(lottoDrawing.getPrizes()));
        } else {
            values.put("gewinnquoten", (String)null);
        }
        if (lottoDrawing.hasWinners()) {
            values.put("winnersPerClass", FormatUtils.intsToString(lottoDrawing.getWinnerCounts()));
        } else {
            values.put("winnersPerClass", (String)null);
        }
        // spielEinsatz is always written as 0.
        values.put("spielEinsatz", Integer.valueOf(0));
        values.put("jackpotInM", Integer.valueOf(lottoDrawing.getNextJackpotMillions()));
    }

    /**
     * Every column is passed as a string, parsing is left to BrileLiaDrawing, and the indices
     * follow the order of getDrawColumns.
     */
    @Override
    public Drawing drawFromCursor(Cursor cursor) {
        // ziehungDate, gewinnZahlen,  zusatzZahl,  superZahl,  spiel77,  super6, gluecksSpirale, gewinnquoten, winnersPerClass, jackpotInM
        return new BrileLiaDrawing(
            cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
            cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9)
        );
    }

    @Override
    public void createPlayTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + getPlayTableName()
                   + " (ticketId INTEGER NOT NULL, ticketPosition INTEGER NOT NULL, "
                   + "totalShares INTEGER NOT NULL DEFAULT 0, "
                   + "selectedShares INTEGER NOT NULL DEFAULT 0, "
                   + "superZahl INTEGER NOT NULL DEFAULT -1, "
                   + " PRIMARY KEY (ticketId, ticketPosition)"
                   + " );");
    }

    @Override
    public void fillTicketValues(ContentValues values, Ticket tip) {

        LottoTicket lottoTicket = (LottoTicket) tip;
        // The ticket's database id is stored as an Integer.
        values.put("ticketId", Integer.valueOf(lottoTicket.getDbId()));
        // ContentValues stores boolean values in SQLite as 1 or 0, which readTicketFromCursor
        // turns back into booleans by comparing with 1.
        values.put("spiel77", lottoTicket.isSpiel77());
        values.put("super6", lottoTicket.isSuper6());
        values.put("gluecksSpirale", lottoTicket.isGluecksSpirale());
        values.put("spiel77Wed", lottoTicket.isSpiel77Wed());
        values.put("spiel77Sat", lottoTicket.isSpiel77Sat());
        values.put("super6Wed", lottoTicket.isSuper6Wed());
        values.put("super6Sat", lottoTicket.isSuper6Sat());
        values.put("gsShareDivisor", lottoTicket.getGsShareDivisor());
    }

    @Override
    public void fillPlayValues(ContentValues values, Play play) {

        LottoPlay lottoPlay = (LottoPlay) play;
        // The play row is keyed by its ticket's database id and its position on the ticket, the
        // two primary key columns.
        values.put("ticketId", Integer.valueOf(play.getTicket().getDbId()));
        values.put("ticketPosition", Integer.valueOf(play.getTicketPosition()));
        values.put("totalShares", Integer.valueOf(lottoPlay.getTotalShares()));
        values.put("selectedShares", Integer.valueOf(lottoPlay.getSelectedShares()));
        values.put("superZahl", Integer.valueOf(lottoPlay.getSuperzahl()));
    }

    @Override
    public int readPlayFromCursor(Ticket tip, Play play, Cursor cursor, int col) {

        // The base reader returns the next column index or -1, and -1 is passed on unchanged to
        // the caller.
        if ((col = super.readPlayFromCursor(tip, play, cursor, col)) == -1) {
            return -1;
        }
        col += 2; // skip ticketId and ticketPosition

        LottoPlay lottoPlay = (LottoPlay) play;
        lottoPlay.setTotalShares(cursor.getInt(col++));
        lottoPlay.setSelectedShares(cursor.getInt(col++));
        // A NULL superZahl is mapped to -1, the same value the column default and the JSON import
        // use.
        if (cursor.isNull(col)) {
            lottoPlay.setSuperzahl(-1);
        } else {
            lottoPlay.setSuperzahl(cursor.getInt(col));
        }
        // The returned index points just past superZahl, so a caller can continue reading from
        // there.
        return ++col;
    }

    @Override
    public int readTicketFromCursor(Ticket tip, Cursor cursor) {

        // The base reader returns the index of the extras table's ticketId column, which is
        // skipped.
        int col = super.readTicketFromCursor(tip, cursor);
        col++; // skip ticketId

        LottoTicket lottoTicket = (LottoTicket) tip;
        // These reads follow the extras column order; any stored value other than 1 becomes false.
        lottoTicket.setSpiel77(cursor.getInt(col++) == 1);
        lottoTicket.setSuper6(cursor.getInt(col++) == 1);
        lottoTicket.setGluecksSpirale(cursor.getInt(col++) == 1);
        lottoTicket.setSpiel77Wed(cursor.getInt(col++) == 1);
        lottoTicket.setSpiel77Sat(cursor.getInt(col++) == 1);
        lottoTicket.setSuper6Wed(cursor.getInt(col++) == 1);
        lottoTicket.setSuper6Sat(cursor.getInt(col++) == 1);
        // gsShareDivisor is read as a raw integer with no range check.
        lottoTicket.setGsShareDivisor(cursor.getInt(col++));

        return col;
    }

    @Override
    public String getPlayTableName() {
        return "brileLiaPlay";
    }

    @Override
    public String getExtraTableName() {
        return "brileLiaTicket";
    }

    @Override
    public String getDrawTableName() {
        return "ziehung";
    }

    @Override
    public String[] getDrawColumns() {
        // The order must match the indices used in drawFromCursor. Changing it shifts every field
        // passed to BrileLiaDrawing.
        String[] allColumns = new String[] {
            "ziehungDate", "gewinnZahlen", "zusatzZahl", "superZahl", "spiel77", "super6",
            "gluecksSpirale", "gewinnquoten", "winnersPerClass", "jackpotInM"
        };
        return allColumns;
    }
}
