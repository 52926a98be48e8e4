/*
 * Stores one lottery's drawings as rows of the SQLite table "euroZiehung" and converts its tickets
 * to and from JSON, building on the shared helpers of LotteryDbAdapter. A drawing is written
 * through fillDrawValues and read back through drawFromCursor. drawFromCursor reads columns by
 * position, so it relies on the cursor listing them in the order getDrawColumns gives: date,
 * primary numbers, secondary numbers, prizes, winners, jackpot.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calvoro.CalvoroDrawing;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import de.callavan.lotto.util.FormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows map to CalvoroDrawing and live in table "euroZiehung".
 */
public class BrileLiaTable extends LotteryDbAdapter {

  BrileLiaTable(Lottery2 lottery) {
    super(lottery);
  }


  @Override
  public void fillDrawValues(ContentValues values, Drawing draw, boolean withId) {

    CalvoroDrawing real = (CalvoroDrawing) draw;
    // The date is the primary key, so it is put only when withId is set; without it the same
    // values can update a row without touching its key.
    if (withId) {
      values.put("ziehungDate", DateUtil.formatDate(real.getDate()));
    }
    values.put("gewinnZahlen50", real.formatPrimaryNumbers(false));
    values.put("gewinnZahlen8", real.formatSecondaryNumbers(false));
    // Prizes and winner counts are nullable columns; an explicit null is put so that an update
    // clears older values instead of leaving them in place.
    if (real.hasPrizes()) {
      values.put("gewinnquoten", FormatUtils.longsToString(real.getPrizes()));
    } else {
      values.put("gewinnquoten", (String) null);
    }
    if (real.hasWinners()) {
      values.put("winnersPerClass", FormatUtils.intsToString(real.getWinnerCounts()));
    } else {
      values.put("winnersPerClass", (String) null);
    }
    values.put("jackpotInM", real.getNextJackpotMillions());
  }

  @Override
  public JSONObject ticketToJson(Ticket ticket) throws JSONException {
    JSONObject ticketJson = ticketFieldsToJson(ticket);
    JSONArray array = new JSONArray();
    // Each play is serialised by the base class and collected under "json_plays", the same key
    // jsonToTicket reads back.
    for (Play play : ticket.getPlays()) {
      array.put(playToJson(play));
    }
    ticketJson.put("json_plays", array);
    return ticketJson;
  }
  /**
   * Nothing is changed for this table when the database version rises.
   */
  @Override
  public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public void createDrawTable(SQLiteDatabase db) {

    db.execSQL("CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, " +
        "gewinnZahlen50 TEXT NOT NULL, " +
        "gewinnZahlen8 TEXT NOT NULL, " +
        "gewinnquoten TEXT, " +
        " winnersPerClass TEXT, " +
        " jackpotInM INTEGER " +
        " );");
  }

  @Override
  public Ticket jsonToTicket(JSONObject json) throws JSONException {
    Ticket ticket = jsonToTicketFields(json);
    // optJSONArray gives null when "json_plays" is absent or not an array, so such a ticket is
    // returned with no plays instead of failing.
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
    // Index 5 is read with getInt, so the jackpot reaches the drawing as a number; indexes 0 to 4
    // are passed on as text.
    return new CalvoroDrawing(
      c.getString(0),
      c.getString(1),
      c.getString(2),
      c.getString(3),
      c.getString(4),
      c.getInt(5)
    );
  }

  @Override
  public String getDrawTableName() {
    return "euroZiehung";
  }

  @Override
  public String[] getDrawColumns() {
    return new String[]{"ziehungDate", "gewinnZahlen50", "gewinnZahlen8", "gewinnquoten", "winnersPerClass", "jackpotInM"};
  }

}
