/*
 * Stores one lottery's drawings in the SQLite table "cash4lifeDrawing" and converts its tickets to
 * and from JSON through the helpers of LotteryDbAdapter. The table comes from one of two places:
 * createDrawTable on a fresh database, or upgradeDatabase when an older database is below version
 * 17. Both hold the same CREATE statement, so a schema change must be made in both. Rows are
 * written by fillDrawValues and read back by position in drawFromCursor, in the order
 * getDrawColumns lists.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.games.cash4life.Cash4lifeDrawing;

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

public class Cash4lifeTable extends LotteryDbAdapter {

  /**
   * Tag under which this class writes its log lines.
   */
  private static final String TAG = AppUtils.getClassTag(Cash4lifeTable.class);

  Cash4lifeTable(Lottery2 lottery) {
    super(lottery);
  }
  @Override
  public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
    // this table was introduced in database version 17:
    if (oldVersion < 17) {

      Log.i(TAG, "Updating " + lottery.getDescription() + " database tables to version 17");
      Log.i(TAG, "Adding table: " + getDrawTableName());
      // Must stay identical to the statement in createDrawTable, or fresh and upgraded databases
      // end up with different schemas.
      db.execSQL("CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, " +
              "numbers TEXT NOT NULL, " +
              "cashBall TEXT NOT NULL, " +
              "prizes TEXT, " +
              " winners TEXT, " +
              " jackpotInM INTEGER " +
              " );");
      Log.i(TAG, lottery.getDescription() + " database tables updated from version 16 to version 17.");
    }
    }

    @Override
  public JSONObject ticketToJson(Ticket ticket) throws JSONException {
    JSONObject ticketJson = ticketFieldsToJson(ticket);
    JSONArray array = new JSONArray();
    // Plays are kept under "json_plays", the key jsonToTicket reads.
    for (Play play : ticket.getPlays()) {
      array.put(playToJson(play));
    }
    ticketJson.put("json_plays", array);
    return ticketJson;
  }

  @Override
  public void createDrawTable(SQLiteDatabase db) {

       db.execSQL("CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, " +
              "numbers TEXT NOT NULL, " +
              "cashBall TEXT NOT NULL, " +
              "prizes TEXT, " +
              " winners TEXT, " +
              " jackpotInM INTEGER " +
              " );");
  }

  @Override
  public void fillDrawValues(ContentValues values, Drawing draw, boolean withId) {
    Cash4lifeDrawing real = (Cash4lifeDrawing) draw;
      // The date is the primary key and is put only when withId is set, so updates can keep the
      // existing key.
      if (withId) {
      values.put("ziehungDate", DateUtil.formatDate(real.getDate()));
      }
    values.put("numbers", real.formatPrimaryNumbers(false));
    values.put("cashBall", real.formatSecondaryNumbers(false));
    // Null is put explicitly for missing prizes or winner counts so that an update clears the
    // previous values.
    if (real.hasPrizes()) {
      values.put("prizes", FormatUtils.longsToString(real.getPrizes()));
    } else {
      values.put("prizes", (String) null);
    }
    if (real.hasWinners()) {
      values.put("winners", FormatUtils.intsToString(real.getWinnerCounts()));
    } else {
      values.put("winners", (String) null);
    }
    values.put("jackpotInM", real.getNextJackpotMillions());
  }

  @Override
  public Ticket jsonToTicket(JSONObject json) throws JSONException {
    Ticket ticket = jsonToTicketFields(json);
    // A missing or non-array "json_plays" yields a ticket without plays rather than an exception.
    JSONArray array = json.optJSONArray("json_plays");
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        Play play = jsonToPlay(array.getJSONObject(i), ticket);
        ticket.addPlay(play);
      }
    }
    return ticket;
  }

  @Override
  public Drawing drawFromCursor(Cursor c) {
    // All six columns, the jackpot included, are read as strings, so Cash4lifeDrawing receives the
    // jackpot as text and a NULL jackpot as null.
    return new Cash4lifeDrawing(
            c.getString(0),
            c.getString(1),
            c.getString(2),
            c.getString(3),
            c.getString(4),
            c.getString(5)
    );
  }

  @Override
  public String getDrawTableName() {
    return "cash4lifeDrawing";
  }

  @Override
  public String[] getDrawColumns() {
    return new String[]{"ziehungDate", "numbers", "cashBall", "prizes", "winners", "jackpotInM"};
  }
}
