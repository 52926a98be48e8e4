/*
 * Stores one lottery's drawings in the SQLite table "euromillionsDrawing", with main numbers and
 * stars in separate columns, and converts its tickets to and from JSON using LotteryDbAdapter
 * helpers. fillDrawValues builds a row from an EuromillionsDrawing, and drawFromCursor rebuilds
 * one by column position, which must follow the order in getDrawColumns.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lottery.euromillions.EuromillionsDrawing;

import app.lottery.filter.DateUtil;
import app.lottery.filter.Drawing;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import de.callavan.lotto.util.FormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EuromillionsTable extends LotteryDbAdapter {

  EuromillionsTable(Lottery2 lottery) {
    super(lottery);
  }


  @Override
  public void fillDrawValues(ContentValues values, Drawing drawing, boolean withId) {

    EuromillionsDrawing real = (EuromillionsDrawing) drawing;
    if (withId) {
      // The date is the primary key, put only with withId so that updates leave the key alone.
      values.put("ziehungDate", DateUtil.formatDate(real.getDate()));
    }
    values.put("numbers", real.formatPrimaryNumbers(false));
    values.put("stars", real.formatSecondaryNumbers(false));
    // Missing prizes or winner counts are stored as explicit nulls so an update clears older
    // values.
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
    // Plays go under "json_plays", the key jsonToTicket expects.
    for (Play play : ticket.getPlays()) {
      array.put(playToJson(play));
    }
    ticketJson.put("json_plays", array);
    return ticketJson;
  }


  /**
   * No schema change is made for this table on a version upgrade.
   */
  @Override
  public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public void createDrawTable(SQLiteDatabase db) {

    db.execSQL("CREATE TABLE " + getDrawTableName() + " (ziehungDate TEXT PRIMARY KEY, " +
        "numbers TEXT NOT NULL, " +
        "stars TEXT NOT NULL, " +
        "gewinnquoten TEXT, " +
        " winnersPerClass TEXT, " +
        " jackpotInM INTEGER " +
        " );");
  }

  @Override
  public Ticket jsonToTicket(JSONObject json) throws JSONException {
    Ticket ticket = jsonToTicketFields(json);
    // optJSONArray gives null for a missing or non-array value, leaving the ticket without plays.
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
    // The jackpot at index 5 is read with getInt; the other five columns are passed as strings.
    return new EuromillionsDrawing(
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
    return "euromillionsDrawing";
  }

  @Override
  public String[] getDrawColumns() {
    return new String[]{"ziehungDate", "numbers", "stars",  "gewinnquoten", "winnersPerClass", "jackpotInM"};
  }

}
