/*
 * Acts as the LotteryStore backed by SQLite: every method creates a DatabaseHelper, opens a
 * readable or writable connection, runs one helper operation and closes the connection in a
 * finally block. Methods that change tickets, namely saveTicket, deleteTicket and mergeTickets,
 * also export the full ticket list through AppStorage after the change and before the connection
 * is closed. Reads and drawing deletions close with releaseMemory set, whereas saving drawings or
 * changing tickets does not.
 */
package app.db.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.lottery.filter.Drawing;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.LotteryStore;
import app.lottery.filter.Ticket;

import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import org.threeten.bp.LocalDate;

import java.util.List;

public class DrawDatabase implements LotteryStore {

  /**
   * Application context used to build a new DatabaseHelper for each call.
   */
  private Context context;

  public DrawDatabase(Context context) {
    this.context = context;
  }

  @Override
  public void setPreference(Class clz, String preferenceName) {
    // Only logs the preference name under the given class's tag; no value is stored.
    Log.dm(AppUtils.getClassTag(clz), preferenceName);
  }

  @Override
  public Drawing[] getDrawings(Lottery2 lottery) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getReadableDatabase();
    try {
      // The array is returned from inside try, and finally still closes the connection after
      // loadDrawings has finished.
      return database.loadDrawings(db, lottery);
    } finally {
      closeDatabase(db, true);
    }
  }

  public void saveDrawing(Drawing drawing) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getWritableDatabase();
    try {
      database.storeDrawing(db, drawing);
    } finally {
      closeDatabase(db, false);
    }
  }

  public void deleteTicket(Ticket ticket) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getWritableDatabase();
    try {
      database.deleteTicket(db, ticket);
      // Child tickets are found by the parent's uid and removed along with it, before the export
      // reads the ticket list.
      database.deleteChildTickets(db, ticket.getUid());
      // Exporting here means the saved file reflects the deletion, while the connection is still
      // open.
      exportTickets();

    } finally {
      closeDatabase(db, false);
    }
  }

  @Override
  public void saveDrawings(List<Drawing> results) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getWritableDatabase();
    try {
      database.storeDrawings(db, results);
    } finally {
      closeDatabase(db, false);
    }
  }

  public void deleteAllDrawings() {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getWritableDatabase();
    try {
      database.deleteAllDrawingsOfAllTypes(db);
    } finally {
      closeDatabase(db, true);
    }
  }

  private void exportTickets() {
    Ticket[] allDraws = Lotteries.getInstance().getTickets(this, true);
    // Any export failure is swallowed, so it never aborts or reverses the database change that
    // came before it.
    try {
      AppStorage.saveTickets(allDraws);
    } catch (Exception e) {
      // export failures are ignored
    }
  }

  @Override
  public void deleteDrawingsBefore(LocalDate date, Lottery2 lottery) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getWritableDatabase();
    try {
      database.deleteDrawingsBefore(date, lottery, db);
    } finally {
      closeDatabase(db, true);
    }
  }

  @Override
  public Ticket[] getTickets(Lottery2 lottery) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getReadableDatabase();
    try {
      return database.loadTickets(db, lottery);
    } finally {
      closeDatabase(db, true);
    }
  }

  @Override
  public void saveTicket(Ticket ticket) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getWritableDatabase();
    try {
      database.storeTicket(db, ticket);
      exportTickets();
    } finally {
      closeDatabase(db, false);
    }
  }


  public int[] mergeTickets(Ticket[] tickets) {
    DatabaseHelper database = new DatabaseHelper(context);
    SQLiteDatabase db = database.getWritableDatabase();
    int[] ticketIds = null;
    try {
      // The ids come straight from mergeTicketsIntoDb; if it throws, the exception propagates and
      // nothing is returned.
      ticketIds = database.mergeTicketsIntoDb(db, tickets);
      exportTickets();
    } finally {
      closeDatabase(db, false);
    }
    return ticketIds;
  }

  /**
   * Errors while closing are ignored; when releaseMemory is true, SQLiteDatabase.releaseMemory
   * asks SQLite to free memory it can spare.
   */
  private void closeDatabase(SQLiteDatabase db, boolean releaseMemory) {
    try {
      if (db != null) {
        db.close();
      }
    } catch (Exception e) {
      // ignored
    }
    if (releaseMemory) {
      SQLiteDatabase.releaseMemory();
    }
  }


}
