/*
 * Manages the SQLite database "lotto.db", which holds drawing tables for each lottery plus the
 * shared ticket, play and promoAction tables. onCreate builds every lottery's tables through
 * adapters from LotteryDbAdapterFactory and then the shared tables. onUpgrade applies shared-table
 * changes keyed on the old version, lets each adapter upgrade its own tables, migrates legacy data
 * when coming from below version 11, and then exports all tickets to storage. A ticket is written
 * in a fixed order: main ticket row, lottery-specific extra row, plays after deleting the old
 * ones, then leftover child tickets. Tickets are read back from one joined cursor in which
 * adjacent rows with the same dbId form one ticket, while drawings are upserted by their
 * ziehungDate and read newest first. Every method works on the SQLiteDatabase handed in by the
 * caller.
 */
package app.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.legacy.ScheinDatabase;
import app.lottery.filter.Drawing;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import org.threeten.bp.LocalDate;
import org.threeten.bp.DayOfWeek;

import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FormatUtils;
import de.callavan.lotto.util.Log;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper; when it is higher than the stored version the
     * framework calls onUpgrade with the stored value as oldVersion, so each new step in
     * applyVersionUpgrades has to match the final layout written by createTicketTables.
     */
    private static final int DB_VERSION_LOTTERY_INDEPENDENT = 20;

    private static final String TAG = AppUtils.getClassTag(DatabaseHelper.class);

    /**
     * Neue Tabellen und Spalten, Massnahmen beim Upgrade:
     * Version 19:
     *   play: +playNote
     * Version 13:
     *   ticket: +parentUid, +childUid
     * Version 12:
     *   ticket: +minimumJackpot, +llCreatedExternally, +llName, +llSubscrIntervall, +chargeInterval, +share
     *   promoAction
     * Version 11:
     *   ticket, play
     */

    private Context context;

    public DatabaseHelper(Context context) {
        // Opens or creates "lotto.db" with the default cursor factory (null) at the current schema
        // version; the context is kept because onUpgrade hands it on to the legacy ticket
        // migration.
        super(context, "lotto.db", null , DB_VERSION_LOTTERY_INDEPENDENT);
        this.context = context;
    }

    /**
     * This method contains database upgrades for lottery independent tables.
     * ! Attention ! This method is called only if the tables are existing before and must be
     * upgraded to catch up with the current version.
     * All upgrades from all older versions must be considered!
     * That means: if you add a neue version which must be upgraded, all previous versions must be
     * considered, not only the old DB_VERSION_LOTTERY_INDEPENDENT!
     * @param db the database
     */
    private void applyVersionUpgrades(SQLiteDatabase db, int oldVersion) {

        // Upgrades from DB_VERSION 10 to DB_VERSION 11
        if (oldVersion < 11) {
            // The version 11 step creates ticket and play from scratch; together with the later
            // steps the result has to equal the tables from createTicketTables, because an
            // upgraded database and a freshly created one must end up with the same columns.
            Log.d(TAG, "Updating lottery independent database tables to version 11");
            Log.d(TAG, "Adding tables \"ticket\" and  \"play\".");
            // Tickets are keyed by an autoincrement dbId; ticketNo, cost, charge and costAndCharge
            // default to -1 and llState to 0, so rows that omit them still satisfy NOT NULL.
            db.execSQL("CREATE TABLE ticket (" +
                        "dbId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "lotteryId TEXT NOT NULL, " +
                        "name TEXT NOT NULL, " +
                        "firstParticipation TEXT NOT NULL, " +
                        "lastParticipation TEXT, " +
                        "weeks INTEGER NOT NULL, " +
                        "ticketNo INTEGER NOT NULL DEFAULT -1, " +
                        "systemTicket INTEGER NOT NULL, " +
                        "ticketNameColor INTEGER NOT NULL, " +
                        "uid LONG NOT NULL, " +
                        "lastUpdate TEXT NOT NULL, " +
                        "syncTime LONG NOT NULL, " +
                        "syncAccount TEXT," +
                        "onlineTicket INTEGER NOT NULL, " +
                        "providerClassName TEXT NOT NULL, " +
                        "doubleJackpot INTEGER NOT NULL, " +
                        "jackpotHunt INTEGER NOT NULL, " +
                        "weekdays TEXT NOT NULL, " +
                        "llState INTEGER NOT NULL DEFAULT 0, " +
                        "llDate TEXT, " +
                        "cost INTEGER NOT NULL DEFAULT -1, " +
                        "charge INTEGER NOT NULL DEFAULT -1, " +
                        "costAndCharge INTEGER NOT NULL DEFAULT -1 " +
                        " );" // end CREATE TABLE ticket
            );
            // Play rows have no id of their own: the pair (ticketId, ticketPosition) is the key,
            // so a ticket cannot hold two plays at the same position, and ticketId refers to
            // ticket.dbId only by convention, with no foreign key declared.
            db.execSQL("CREATE TABLE play (" +
                        "ticketId INTEGER NOT NULL, " +
                        "ticketPosition INTEGER NOT NULL, " +
                        "lotteryId TEXT NOT NULL, " +
                        "playType TEXT NOT NULL, " +
                        "primNumbers TEXT NOT NULL, " +
                        "secNumbers TEXT, " +
                        "jackpotAssurance INTEGER NOT NULL, " +
                        " PRIMARY KEY (ticketId, ticketPosition)" +
                    " );" // end CREATE TABLE play
            );
            Log.i(TAG, "Lottery independent database tables updated from version 10 to version 11.");
        }

        // Upgrades from DB_VERSION 11 to DB_VERSION 12
        if (oldVersion < 12) {
            // The version checks are separate ifs, not else-ifs, so steps accumulate: oldVersion
            // 10 runs the steps for 11, 12, 13 and 19 in order, while oldVersion 12 skips the
            // first two blocks and runs only 13 and 19.
            Log.d(TAG, "Updating lottery independent database tables to version 12");
            Log.d(TAG, "Adding table \"promoAction\"...");
            db.execSQL("CREATE TABLE promoAction (" +
                            "dbId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "uid TEXT NOT NULL, " +
                            "name TEXT NOT NULL, " +
                            "tickets TEXT, " +
                            "cartUrl TEXT, " +
                            "state INTEGER NOT NULL, " +
                            "created TEXT NOT NULL" +
                    " );" // end CREATE TABLE promoAction
            );
            Log.d(TAG, "Adding columns to table \"ticket\"...");
            // Each added NOT NULL column carries a DEFAULT because SQLite's ALTER TABLE ADD COLUMN
            // refuses a NOT NULL column without a non-null default; rows that already exist
            // receive that default.
            db.execSQL("ALTER TABLE ticket " +
                            "ADD COLUMN minimumJackpot INTEGER NOT NULL DEFAULT 0"
            ); // end ALTER TABLE ticket
            db.execSQL("ALTER TABLE ticket " +
                            "ADD COLUMN llCreatedExternally INTEGER NOT NULL DEFAULT 0"
            ); // end ALTER TABLE ticket
            db.execSQL("ALTER TABLE ticket " +
                    "ADD COLUMN llName TEXT"
            ); // end ALTER TABLE ticket
            db.execSQL("ALTER TABLE ticket " +
                            "ADD COLUMN llSubscrIntervall INTEGER NOT NULL DEFAULT 0"
            ); // end ALTER TABLE ticket
            db.execSQL("ALTER TABLE ticket " +
                    "ADD COLUMN chargeInterval INTEGER NOT NULL DEFAULT 0"
            ); // end ALTER TABLE ticket
            // Existing tickets get a share of 1.0 through the column default.
            db.execSQL("ALTER TABLE ticket " +
                    "ADD COLUMN share FLOAT NOT NULL DEFAULT '1.0'"
            ); // end ALTER TABLE ticket
            // Runs only after llSubscrIntervall exists: tickets with a non-zero llState and weeks
            // = 0 get the interval 4, and every other ticket keeps the default 0.
            db.execSQL("UPDATE ticket SET " +
                    "llSubscrIntervall = 4 WHERE llState <> 0 AND weeks = 0"
            ); // end UPDATE ticket
            Log.i(TAG, "Lottery independent database tables updated from version 11 to version 12.");
        }

        // Upgrades from DB_VERSION 12 to DB_VERSION 13
        if (oldVersion < 13) {
            Log.d(TAG, "Updating lottery independent database tables to version 13");
            Log.d(TAG, "Adding columns to table \"ticket\"...");
            // parentUid and childUid start at -1 for every ticket present before this step.
            db.execSQL("ALTER TABLE ticket " +
                            "ADD COLUMN parentUid LONG NOT NULL DEFAULT -1"
            ); // end ALTER TABLE ticket
            db.execSQL("ALTER TABLE ticket " +
                            "ADD COLUMN childUid LONG NOT NULL DEFAULT -1"
            ); // end ALTER TABLE ticket
            Log.i(TAG, "Lottery independent database tables updated from version 12 to version 13.");
        }

        // Upgrades to DB_VERSION 19
        if (oldVersion < 19) {
            // This block is keyed on version 19 and runs for any oldVersion below 19, so databases
            // at versions 13 to 18 also receive playNote here.
            Log.d(TAG, "Updating lottery independent database tables to version 19");
            Log.d(TAG, "Adding column \"playNote\" to table \"play\"...");
            // playNote is nullable, so existing plays get NULL, which matches storePlays leaving
            // the column out when a play has no note.
            db.execSQL("ALTER TABLE play ADD COLUMN playNote TEXT");
            Log.i(TAG, "Lottery independent database tables updated to version 19.");
        }
    } // applyVersionUpgrades()


    /**
     * Creates ticket and play in their final form with one statement each; only onCreate calls it,
     * so a fresh install never runs applyVersionUpgrades, and these column lists must equal the
     * sum of all upgrade steps.
     */
    private void createTicketTables(SQLiteDatabase db) {
        // All changes of the tables ticket and play must be conformed to upgradeScheme() and applyVersionUpgrades() !

        db.execSQL("CREATE TABLE ticket (dbId INTEGER PRIMARY KEY AUTOINCREMENT, lotteryId TEXT NOT NULL, name TEXT NOT NULL, firstParticipation TEXT NOT NULL, lastParticipation TEXT, weeks INTEGER NOT NULL, ticketNo INTEGER NOT NULL DEFAULT -1, systemTicket INTEGER NOT NULL, ticketNameColor INTEGER NOT NULL, uid LONG NOT NULL, lastUpdate TEXT NOT NULL, syncTime LONG NOT NULL, syncAccount TEXT,onlineTicket INTEGER NOT NULL, providerClassName TEXT NOT NULL, doubleJackpot INTEGER NOT NULL, jackpotHunt INTEGER NOT NULL, weekdays TEXT NOT NULL, llState INTEGER NOT NULL DEFAULT 0, llDate TEXT, cost INTEGER NOT NULL DEFAULT -1, charge INTEGER NOT NULL DEFAULT -1, costAndCharge INTEGER NOT NULL DEFAULT -1,  minimumJackpot INTEGER NOT NULL DEFAULT 0, llCreatedExternally INTEGER NOT NULL DEFAULT 0, llName TEXT, llSubscrIntervall INTEGER NOT NULL DEFAULT 0, chargeInterval INTEGER NOT NULL DEFAULT 0, share FLOAT NOT NULL DEFAULT '1.0', parentUid LONG NOT NULL DEFAULT -1, childUid LONG NOT NULL DEFAULT -1  );"); // end CREATE TABLE ticket
        // Same play layout as the version 11 table plus the playNote column added in the version
        // 19 step.
        db.execSQL("CREATE TABLE play (ticketId INTEGER NOT NULL, ticketPosition INTEGER NOT NULL, lotteryId TEXT NOT NULL, playType TEXT NOT NULL, primNumbers TEXT NOT NULL, secNumbers TEXT, jackpotAssurance INTEGER NOT NULL, playNote TEXT,  PRIMARY KEY (ticketId, ticketPosition) );"); // end CREATE TABLE play
    } // createTicketTables()

    private void createPromoActionTable(SQLiteDatabase db) {
        // Same statement as the version 12 upgrade step, used for fresh installs.
        db.execSQL("CREATE TABLE promoAction (dbId INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, name TEXT NOT NULL, tickets TEXT, cartUrl TEXT, state INTEGER NOT NULL, created TEXT NOT NULL );"); // end CREATE TABLE promoAction
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every lottery known to the Lotteries singleton gets its draw table, draw extras and play
        // table from its own adapter; the shared ticket, play and promoAction tables are created
        // after that loop.
        for (Lottery2 lottery: Lotteries.getInstance().getLotteries()) {
            LotteryDbAdapter lotteryDbAdapter = LotteryDbAdapterFactory.createAdapter(lottery);
            lotteryDbAdapter.createDrawTable(db);
            lotteryDbAdapter.createDrawExtras(db);
            lotteryDbAdapter.createPlayTable(db);
        }
        createTicketTables(db);
        createPromoActionTable(db);
    } // onCreate()

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading lottery independent tables

        ScheinDatabase.upgradeScheme(db, oldVersion, newVersion);
        // Order matters: the legacy scheme upgrade runs first, then the shared-table steps, then
        // each adapter's own upgrade; the migration and the export below read through the current
        // adapters, so every table has to be at the new layout before they run.
        applyVersionUpgrades(db, oldVersion);

        // Upgrading lottery dependent tables
        for (Lottery2 lottery: Lotteries.getInstance().getLotteries()) {
            LotteryDbAdapter lotteryDbAdapter = LotteryDbAdapterFactory.createAdapter(lottery);
            lotteryDbAdapter.upgradeDatabase(db, oldVersion, newVersion);
        }

        // The following code depends on CURRENT DbAdapter classes!
        // It should not be executed in any case but only if the structure must really be migrated.
        if (oldVersion < 11) {
            try {
                new ScheinDatabase().migrateScheine(this, db, context, true, true);
            } catch (Exception e) {
                // A failed migration is logged and swallowed, so onUpgrade continues to the export
                // instead of rethrowing.
                Log.e(TAG, "Converting old ticket tables to refactored db sturcture failed.", e);
            }
        }

        // Write tickets to SD card
        try {
            // Tickets of every lottery are collected with loadTickets using the same db handle
            // that onUpgrade received.
            List<Ticket> tickets = new ArrayList<Ticket>();
            for (Lottery2 lottery: Lotteries.getInstance().getLotteries()) {
                Collections.addAll(tickets, loadTickets(db, lottery));
            }
            // All lotteries' tickets go to AppStorage.saveTickets as one array; any exception
            // while loading or saving is only logged, so the export never aborts the upgrade.
            AppStorage.saveTickets(tickets.toArray(new Ticket[tickets.size()]));
        } catch (Exception e) {
            Log.e(TAG, "Storing tickets on SD card failed.", e);
        }
    } // onUpgrade()


    /**
     * Runs a raw WHERE clause against promoAction (null selects every row) and returns the matches
     * ordered by the created column, descending; the array is sized by getCount and filled by
     * stepping the cursor once per slot.
     */
    private PromoAction[] queryPromoActions(String where, SQLiteDatabase db) {
        try {
            Cursor cursor = db.query("promoAction",
                    new String[]{"dbId","uid","name","tickets","cartUrl","state","created"},
                    where,
                    null,
                    null,
                    null,
                    "created DESC",
                    null
            ); // end db.query()
            PromoAction[] res = new PromoAction[cursor.getCount()];
            for (int i = 0; i < res.length; i++) {
                cursor.moveToNext();
                PromoAction pA = new PromoAction();
                // Column indexes follow the projection array above: 0 dbId, 1 uid, 2 name, 3
                // tickets, 4 cartUrl, 5 state, 6 created.
                pA.dbId = cursor.getInt(0);
                pA.uid = cursor.getString(1);
                pA.name = cursor.getString(2);
                pA.tickets = cursor.getString(3);
                pA.cartUrl = cursor.getString(4);
                pA.state = cursor.getInt(5);
                // created is stored as text via DateUtil.formatDateTime in storePromoAction and
                // parsed back with the matching DateUtil.parseDateTime.
                pA.created = DateUtil.parseDateTime(cursor.getString(6));
                res[i] = pA;
            } // for (int i = 0; i < res.length; i++)
            cursor.close();
            return res;
        } catch (Exception e) {
            Log.e(TAG, "Reading promoActions from db table promoAction failed.", e);
            throw e;
        } // try
    } // queryPromoActions()

    /**
     * Builds tickets from one query produced by the adapter, where each row carries a ticket's
     * columns followed by the data of one play; all rows of a ticket must be adjacent in the
     * result, because a new Ticket is started whenever dbId differs from the previous row.
     */
    public Ticket[] loadTickets(SQLiteDatabase db, Lottery2 lottery) {
        LotteryDbAdapter lotteryDbAdapter = LotteryDbAdapterFactory.createAdapter(lottery);

        List<Ticket> tickets = new ArrayList<Ticket>();
        try {
            Ticket currentTicket = null;
            // Column index at which play data starts; readTicketFromCursor returns it on the first
            // row of a ticket, and it is reused for that ticket's later rows.
            int extrasOffset = 0;
            // Starting at -1 makes the first row always start a ticket, since AUTOINCREMENT dbIds
            // begin at 1.
            int currentDbId = -1;

            Cursor cursor = db.rawQuery(lotteryDbAdapter.buildTicketPlayQuery(), null);
            while (cursor.moveToNext()) {
                int dbId = cursor.getInt(0);

                // Example: rows with dbId 5, 5, 7 give ticket 5 with two plays and ticket 7 with
                // one; a later, non-adjacent run of 5 would produce a second Ticket object for the
                // same row.
                if (dbId != currentDbId) {
                    currentTicket = lottery.createTicket();
                    currentDbId = dbId;
                    tickets.add(currentTicket);
                    // The ticket part of the row is read only on its first row, and the returned
                    // offset then tells readPlayFromCursor where that row's play columns begin.
                    extrasOffset = lotteryDbAdapter.readTicketFromCursor(currentTicket, cursor);
                    Play play = lottery.createTip(currentTicket);
                    lotteryDbAdapter.readPlayFromCursor(currentTicket, play, cursor, extrasOffset);
                } else {
                    // A follow-up row of the same ticket carries only another play; a fresh Play
                    // from createTip is filled at the stored offset.
                    lotteryDbAdapter.readPlayFromCursor(currentTicket, lottery.createTip(currentTicket), cursor, extrasOffset);
                } // if (dbId != currentDbId)
            } // while
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Reading from db tables ticket, play failed.", e);
            throw e;
        } // try
        // When the query yields no rows the result is an empty array.
        return tickets.toArray(new Ticket[tickets.size()]);
    } // loadTickets()

    public void deleteTicket(SQLiteDatabase db, Ticket ticket) {
        // Removes the ticket by dbId from the main, extra and play tables of its lottery; child
        // tickets are not touched here.
        deleteTicketById(db, ticket.getDbId(), ticket.getLottery());
    }

    public PromoAction findPromoActionByUid(String uid, SQLiteDatabase db) throws Exception {
        // Single quotes in the uid are doubled so the value stays one SQL string literal, and
        // String.valueOf turns a null uid into the text "null"; no row gives null, one row gives
        // it, and more than one throws, because uid has no UNIQUE constraint in the schema.
        PromoAction[] res = queryPromoActions("uid = '" + String.valueOf(uid).replace("'", "''") + "'", db);
        if (res.length == 0)
            return null;
        if (res.length != 1)
            throw new Exception("findPromoActionByUid() retrieves " + res.length + "result. Should by 0 or 1");
        return res[0];
    }

    public Drawing[] loadDrawings(SQLiteDatabase db, Lottery2 lottery) {
        // Returns every stored drawing of the lottery, newest ziehungDate first.
        return queryDrawings(db, LotteryDbAdapterFactory.createAdapter(lottery), false);
    } // loadDrawings()

    /**
     * onlyNewestDrawing sets LIMIT 1, so together with the descending ziehungDate order only the
     * latest drawing comes back; the columns and the mapping of each row come from the adapter.
     */
    private Drawing[] queryDrawings(SQLiteDatabase db, LotteryDbAdapter adapter, boolean onlyNewestDrawing) {
        String limit = null;
        if (onlyNewestDrawing)
            limit = "1";
        try {
            String[] columns = adapter.getDrawColumns();
            Cursor cursor = db.query(adapter.getDrawTableName(), columns,
                    null, null, null, null, "ziehungDate DESC", limit);
            Drawing[] res = new Drawing[cursor.getCount()];
            for (int i = 0; i < res.length; i++) {
                cursor.moveToNext();
                res[i] = adapter.drawFromCursor(cursor);
            } // for (int i = 0; i < res.length; i++)
            cursor.close();
            return res;
        } catch (Exception e) {
            Log.e(TAG, "Reading drawings from db table " + adapter.getDrawTableName()
                    + " failed. onlyNewestDrawing = " + onlyNewestDrawing, e);
            throw e;
        } // try
    } // queryDrawings()

    public boolean storeDrawing(SQLiteDatabase db, Drawing drawing) {
        // Returns true when a row for the drawing's date already existed and was updated, false
        // when a new row was inserted.
        return upsertDrawing(drawing, db);
    } // storeDrawing()

    /**
     * Results of the single upserts are dropped; an exception from one drawing stops the loop, and
     * drawings before it stay stored unless the caller wraps the call in a transaction.
     */
    public void storeDrawings(SQLiteDatabase db, List<Drawing> drawings) {
        for (Drawing drawing: drawings)
            upsertDrawing(drawing, db);
    } // storeDrawings()

    @SneakyThrows
    private boolean upsertDrawing(Drawing drawing, SQLiteDatabase db) {
        // Within a lottery's draw table, drawings are identified by date alone: the lookup matches
        // rows whose ziehungDate equals the formatted drawing date.
        LotteryDbAdapter adapter = LotteryDbAdapterFactory.createAdapter(drawing.getLottery());
        String tableName = adapter.getDrawTableName();
        try {
            // create entry in main table
            Cursor cursor = db.query(tableName,
                    new String[]{"ziehungDate"},
                    "ziehungDate=\"" + DateUtil.formatDate(drawing.getDate()) + "\"",
                    null, null, null, null);
            // Exactly one match takes the update path; no match, and equally more than one, take
            // the insert path.
            boolean alreadyExists = cursor.getCount() == 1;
            ContentValues values = new ContentValues();
            // The third argument tells the adapter whether the values are for a new row (true) or
            // for an update of an existing one.
            adapter.fillDrawValues(values, drawing, !alreadyExists);

            if (alreadyExists) {
                int count = db.update(tableName, values, "ziehungDate=\"" + DateUtil.formatDate(drawing.getDate()) + "\"",
                        null);
                // The update must touch exactly one row; any other count is logged and thrown as
                // an Exception.
                if (count != 1) {
                    String msg = "Updating of drawing" + drawing + " in db table " + tableName
                            + " failed. count = " + count + " (should be 1)";
                    Log.e(TAG, msg);
                    throw new Exception(msg);
                }
            } else {
                long rowId = db.insertOrThrow(tableName, null, values);
                if (rowId == -1) {
                    String msg = "Inserting of drawing" + drawing + " in db table " + tableName
                            + " failed. rowId = -1 after insertOrThrow().";
                    Log.e(TAG, msg);
                    throw new Exception(msg);
                }
            } // if (count == 1)
            cursor.close();
            return alreadyExists;
        } catch (Exception e) {
            Log.e(TAG, "Storing of drawing" + drawing + " in db table " + tableName + " failed.", e);
            throw e;
        } // try
    } // upsertDrawing()

    /**
     * For each known lottery only the table named by getDrawTableName is emptied; ticket, play and
     * promoAction rows are left alone.
     */
    public void deleteAllDrawingsOfAllTypes(SQLiteDatabase db) {
        try {
            for (Lottery2 lottery: Lotteries.getInstance().getLotteries()) {
                db.execSQL("DELETE FROM " +
                        LotteryDbAdapterFactory.createAdapter(lottery).getDrawTableName());
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteAllDrawingsOfAllTypes() failed.", e);
            throw e;
        } // try
    } // deleteAllDrawingsOfAllTypes()

    public void deleteDrawingsBefore(LocalDate deleteRequestFromServer,  Lottery2 lottery, SQLiteDatabase db) {
        try {
            LotteryDbAdapter adapter = LotteryDbAdapterFactory.createAdapter(lottery);
            // The comparison is strict, so a drawing dated exactly on the given day is kept; it
            // compares formatted date text, so it follows calendar order only when
            // DateUtil.formatDate writes dates year first with fixed width.
            db.execSQL("DELETE FROM " + adapter.getDrawTableName()
                            + " WHERE ziehungDate <'" + DateUtil.formatDate(deleteRequestFromServer) + "'"
            ); // end db.execSQL() //
        } catch (Exception e) {
            Log.e(TAG, "deleteDrawingsBefore() failed for " + lottery
                    + " and drawingDate " +  deleteRequestFromServer, e);
            throw e;
        } // try
    } // deleteDrawingsBefore()

    // true if entry exists and is updated, false if inserted
    @SneakyThrows
    public boolean storeTicket(SQLiteDatabase db, Ticket ticket) {
        String tableName = "ticket";
        boolean alreadyExists;
        try {
            // create entry in main table
            if (ticket.getDbId() > -1) {
                Cursor cursor = db.query(tableName,
                        new String[]{"dbId"},
                        "dbId=" + ticket.getDbId(),
                        null, null, null, null);
                alreadyExists = cursor.getCount() == 1;
                cursor.close();
            } else {
                alreadyExists = false;
            }

            ContentValues values = new ContentValues();
            // Values are built once and serve both the update and the insert path.
            putTicketValues(values, ticket);

            if (alreadyExists) {
                // Updating must hit exactly one row, otherwise the method fails with an Exception.
                int count = db.update(tableName, values, "dbId=" + ticket.getDbId(), null);
                if (count != 1) {
                    String msg = "Updating of ticket " + ticket.getName() + " in db table \"" + tableName
                            + "\" failed. count = " + count + " (should be 1)";
                    Log.e(TAG, msg);
                    throw new Exception(msg);
                }
            } else {
                long rowId = db.insertOrThrow(tableName, null, values);
                if (rowId == -1) {
                    String msg = "Storing of ticket " + ticket.getName() + " in db table \"" + tableName
                            + "\" failed. rowId = -1 after insertOrThrow().";
                    Log.e(TAG, msg);
                    throw new Exception(msg);
                }
                // The new id is written back before storeTicketLotteryData and storePlays run,
                // because both key their rows by ticket.getDbId(); afterwards the plays are
                // rewritten, and a ticket without a child has every ticket whose parentUid equals
                // its uid deleted.
                ticket.setDbId((int) rowId);
            } // if (count == 1)

            // create entry in lottery specific ticket table
            storeTicketLotteryData(ticket, alreadyExists, db);

            // create plays
            storePlays(ticket, db);

            // Delete child tickets which may still exist
            if (!ticket.hasChild())
                deleteChildTickets(db, ticket.getUid());

            // true means an existing row was updated, false means a new row was inserted.
            return alreadyExists;
        } catch (Exception e) {
            Log.e(TAG, "Storing of ticket " + ticket.getName() + " in db table \"" + tableName + "\" failed.", e);
            throw e;
        } // try
    } // storeTicket()

    /**
     * Given ContentValues are overwritten by inserting all content values of a given ticket.
     * @param values ContentValues are overwritten with the values of this ticket
     * @param ticket Ticket whoose values are copied into the ContentValues
     */
    private void putTicketValues(ContentValues values, Ticket ticket) {
        // Every ticket column except dbId is set, so an update rewrites the whole row; some
        // columns differ from the getters that fill them: lastParticipation from getLastDrawing,
        // ticketNameColor from getTicketIndex, syncAccount from getDescription and share from
        // getJackpotRatio.
        values.put("lotteryId", ticket.getLottery().getCode());
        values.put("name", ticket.getName());
        values.put("firstParticipation", DateUtil.formatDate(ticket.getFirstParticipation()));
        LocalDate lastParticipation = ticket.getLastDrawing();
        if (lastParticipation != null) {
            values.put("lastParticipation", DateUtil.formatDate(lastParticipation));
        } else {
            // The explicit String cast picks the put overload for a null value, so an update
            // clears an old date instead of leaving it in place.
            values.put("lastParticipation", (String)null);
        }
        values.put("weeks", ticket.getDurationInWeeks());
        values.put("ticketNo", ticket.getTicketNo());
        // Booleans are stored as the integers 1 and 0, here and in the flag columns below.
        values.put("systemTicket", ticket.isSystemTicket() ? 1 : 0);
        values.put("ticketNameColor", ticket.getTicketIndex());
        values.put("uid", ticket.getUid());
        values.put("lastUpdate", DateUtil.formatDateTime(ticket.getLastUpdate()));
        values.put("syncTime", ticket.getSyncTime());
        values.put("syncAccount", ticket.getDescription());
        values.put("onlineTicket", ticket.isOnlineTicket() ? 1 : 0);
        values.put("providerClassName", ticket.getProvider());
        values.put("doubleJackpot", ticket.isDoubleJackpot() ? 1 : 0);
        values.put("jackpotHunt", ticket.isJackpotHunt() ? 1 : 0);
        values.put("minimumJackpot", ticket.getMinimumJackpot());
        values.put("llCreatedExternally", ticket.isLlCreatedExternally() ? 1 : 0);
        values.put("llName", ticket.getLlName());
        values.put("llSubscrIntervall", ticket.getLlSubscriptionInterval());
        // DayOfWeek enum names are joined with commas, so two weekdays give "NAME1,NAME2". An empty
        // set gives "", which still satisfies NOT NULL.
        boolean firstEntryInLoop = true;
        String weekdaysString = "";
        for (DayOfWeek weekday: ticket.getWeekdays()) {
            if (firstEntryInLoop) {
                firstEntryInLoop = false;
            } else {
                weekdaysString += ",";
            }
            weekdaysString += weekday.name();
        }
        values.put("weekdays", weekdaysString);
        values.put("llState", ticket.getLlState());
        if (ticket.getLlDate() != null) {
            // llDate is written as a date-time, while firstParticipation and lastParticipation use
            // the date-only format.
            values.put("llDate", DateUtil.formatDateTime(ticket.getLlDate()));
        } else {
            values.put("llDate", (String)null);
        }
        values.put("cost", ticket.getCost());
        values.put("charge", ticket.getCharge());
        values.put("chargeInterval", ticket.getChargeInterval());
        values.put("costAndCharge", ticket.getCostAndCharge());
        values.put("share", ticket.getJackpotRatio());
        values.put("parentUid", ticket.getParentUid());
        values.put("childUid", ticket.getChildUid());
    } // putTicketValues()

    private void storeTicketLotteryData(Ticket ticket, boolean alreadyExists, SQLiteDatabase db) throws Exception {
        // Lotteries whose adapter names no extra table have nothing to store here; otherwise the
        // extra row is keyed by ticketId = dbId.
        LotteryDbAdapter adapter = LotteryDbAdapterFactory.createAdapter(ticket.getLottery());
        if (adapter.getExtraTableName() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        adapter.fillTicketValues(values, ticket);

        if (alreadyExists) { // >> update (DELETEs are used in storePlays())
            // When the main row already existed the extra row must exist exactly once as well; a
            // count other than 1 throws.
            int count = db.update(adapter.getExtraTableName(), values, "ticketId=" + ticket.getDbId(), null);
            if (count != 1) {
                String msg = "Updating of ticket " + ticket.getName() + " in db table \"" + adapter.getExtraTableName()
                        + "\" failed. count = " + count + " (should be 1)";
                Log.e(TAG, msg);
                throw new Exception(msg);
            }
        } else { // >> insert
            long rowId = db.insertOrThrow(adapter.getExtraTableName(), null, values);
            if (rowId == -1) {
                String msg = "Storing of ticket " + ticket.getName() + " in db table \"" + adapter.getExtraTableName()
                        + "\" failed. rowId = -1 after insertOrThrow().";
                Log.e(TAG, msg);
                throw new Exception(msg);
            }
        } // if (count == 1)
    } // storeTicketLotteryData()

    private void storePlays(Ticket ticket, SQLiteDatabase db) {
        // Plays are replaced as a whole: all rows of this ticket are deleted from play and from
        // the adapter's play table, then every current play is inserted again, so removed plays
        // disappear and positions may change freely.
        LotteryDbAdapter adapter = LotteryDbAdapterFactory.createAdapter(ticket.getLottery());

        // deleting old play(s)
        db.execSQL("DELETE FROM play WHERE ticketId=" + ticket.getDbId());
        String extraTable = adapter.getPlayTableName();
        if (extraTable != null)
            db.execSQL("DELETE FROM " + extraTable + " WHERE ticketId=" + ticket.getDbId());

        // create plays
        for (Play play: ticket.getPlays()) {
            // create entry in main play table
            ContentValues playValues = new ContentValues();
            playValues.put("ticketId", ticket.getDbId());
            playValues.put("ticketPosition", play.getTicketPosition());
            playValues.put("lotteryId", ticket.getLottery().getCode());
            // playType is stored through toString, and the number arrays are turned into text by
            // FormatUtils.intsToString.
            playValues.put("playType", play.getPlayType().toString());
            playValues.put("primNumbers", FormatUtils.intsToString(play.getPrimNumbers()));
            // secNumbers and playNote are only put when present; since the old rows were deleted,
            // a missing value is stored as NULL.
            if (play.getSecNumbers() != null)
                playValues.put("secNumbers", FormatUtils.intsToString(play.getSecNumbers()));
            playValues.put("jackpotAssurance", play.isFullJackpotAssurance() ? 1 : 0);
            if (play.getNote() != null)
                playValues.put("playNote", play.getNote());
            // A -1 result is only logged, and the loop goes on with the lottery-specific row and
            // the next play.
            long rowId = db.insertOrThrow("play", null, playValues);
            if (rowId == -1)
                Log.e(TAG, "Storing of play " + ticket.getName() + " / " + play.getTicketPosition()
                        + " in db table play failed. rowId = -1 after insertOrThrow().");

            // create entry in lottery specific play table
            if (extraTable == null)
                continue;
            ContentValues extraValues = new ContentValues();
            // The adapter decides which columns the lottery-specific play row gets.
            adapter.fillPlayValues(extraValues, play);
            rowId = db.insertOrThrow(extraTable, null, extraValues);
            if (rowId == -1)
                Log.e(TAG, "Storing of play " + ticket.getName() + " / " + play.getTicketPosition()
                        + " in db table " + extraTable + " failed. rowId = -1 after insertOrThrow().");
        } // for (Play play: ticket.getPlays())
    } // storePlays()

    private void deleteTicketById(SQLiteDatabase db, int dbId, Lottery2 lottery) {
        // Deletes the ticket row, then its extra row, its plays and its lottery-specific plays,
        // all keyed by dbId; an unknown dbId simply matches no rows.
        LotteryDbAdapter adapter = LotteryDbAdapterFactory.createAdapter(lottery);
        try {
            db.execSQL("DELETE FROM ticket WHERE dbId=" + dbId);
            if (adapter.getExtraTableName() != null)
                db.execSQL("DELETE FROM " + adapter.getExtraTableName() + " WHERE ticketId=" + dbId);
            db.execSQL("DELETE FROM play WHERE ticketId = " + dbId);
            if (adapter.getPlayTableName() != null)
                db.execSQL("DELETE FROM " + adapter.getPlayTableName() + " WHERE ticketId=" + dbId);
        } catch (Exception e) {
            Log.e(TAG, "Delete ticket with dbId = " + dbId + " failed.", e);
            throw e;
        } // try
    } // deleteTicketById()

    /**
     * Collects dbId and lotteryId of every ticket whose parentUid matches, closes the cursor, then
     * deletes each one through deleteTicketById, so no cursor is open while rows are removed.
     */
    public void deleteChildTickets(SQLiteDatabase db, long parentUid) {
        ArrayList<Integer> childDbIds = new ArrayList<>();
        ArrayList<String> lotteryIds = new ArrayList<>();
        try {
            Cursor cursor = db.query("ticket", new String[]{"dbId", "lotteryId"},
                            "parentUid = " + parentUid,
                            null, null, null, null, null);

            // No child tickets: the cursor is closed and nothing is deleted.
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            // More than one child is logged as an error, yet all of them are removed.
            if (cursor.getCount() > 1)
                Log.e(TAG, cursor.getCount() + " child tickets found. Should be at most 1. All child tickets will be deleted.");

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                childDbIds.add(cursor.getInt(0));
                lotteryIds.add(cursor.getString(1));
            } // for (int i = 0; i < cursor.getCount(); i++)
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Reading child tickets failed.", e);
            throw e;
        } // try

        for (int i = 0; i < childDbIds.size(); i++) {
            // The stored lotteryId text is resolved back to a Lottery2 so that the adapter clears
            // the right extra and play tables for each child.
            this.deleteTicketById(db, childDbIds.get(i), Lotteries.getInstance().getLotteryByInternalName(lotteryIds.get(i)) );
        } // for (int i = 0; i < childDbIds.size(); i++)
    } // deleteChildTickets()

    /**
     * Merges given tickets into DB.
     * @param tickets Tickets that should be merged into DB
     * @return int[3]
     *   int[0] = Number of tickets added to DB
     *   int[1] = Number of tickets updated in DB
     *   int[2] = Number of tickets that were skipped because the DB version is newer or equal aged
     */
    public int[] mergeTicketsIntoDb(SQLiteDatabase db, Ticket[] tickets) {
        // The counters include only tickets without a parent, so child tickets are stored but
        // never counted; for example, a new parent with one new child gives res[0] = 1.
        int[] res = new int[3];
        Ticket ticketInDb;
        // Retrieve currently stored tickets
        Map<Long, Ticket> uidsMapped = Ticket.mapByUid(Lotteries.getInstance().getAllTickets());

        // Each ticket is matched by uid against the tickets currently held by
        // Lotteries.getInstance().getAllTickets(), not by a query on db.
        for (Ticket ticket : tickets) {
            ticketInDb = uidsMapped.get(ticket.getUid());
            if (ticketInDb == null) { // new ticket >> insert
                // The dbId is reset to -1 so storeTicket inserts a new row instead of updating
                // whatever row the incoming dbId points to.
                ticket.setDbId(-1);
                storeTicket(db, ticket);
                if (!ticket.hasParent())
                    res[0]++;
            } else if (ticketInDb.getLastUpdate().isBefore(ticket.getLastUpdate())) {
                // Ticket in DB is older >> update by replacing ticket with the new one
                Log.dm(TAG, "Tickets merge: Ticket in DB is older. *** Stored ticket: " + ticketInDb + " *** Ticket to merge: " + ticket);
                // Reusing the stored dbId makes storeTicket update that row and rewrite its plays;
                // because isBefore is strict, an equal lastUpdate falls through to the skip
                // branch.
                ticket.setDbId(ticketInDb.getDbId());
                storeTicket(db, ticket);
                if (!ticket.hasParent())
                    res[1]++;
            } else { // Ticket in DB is younger or equal aged, thus we skip updating
                if (!ticket.hasParent())
                    res[2]++;
            }
        } // for (Ticket ticket: tickets)
        Log.d(TAG, "mergeTicketsIntoDb(): " + res[0] + " insertions, " + res[1] + " updates, newer or equal aged in db: " + res[2]);
        return res;
    } // mergeTicketsIntoDb()

    public PromoAction[] findPromoActions(int state, SQLiteDatabase db) {
        // A state of -1 selects every promo action; any other value filters on that state.
        String where = null;
        if (state != -1)
            where = "state = " + state;
        return queryPromoActions(where, db);
    }

    public void storePromoAction(PromoAction promoAction, SQLiteDatabase db) throws Exception {
        // Always inserts; an existing row with the same uid is not checked, so two stores with one
        // uid leave two rows, and findPromoActionByUid then throws for that uid.
        ContentValues values = new ContentValues();
        values.put("uid", promoAction.uid);
        values.put("name", promoAction.name);
        values.put("tickets", promoAction.tickets);
        values.put("cartUrl", promoAction.cartUrl);
        values.put("state", promoAction.state);
        values.put("created", DateUtil.formatDateTime(promoAction.created));
        long rowId = db.insertOrThrow("promoAction", null, values);
        if (rowId == -1) {
            String msg = "Storing of promo Action " + promoAction + " in db table promoAction failed. rowId = -1 after insertOrThrow().";
            Log.e(TAG, msg);
            throw new Exception(msg);
        }
        // The id of the inserted row is written back into the object.
        promoAction.dbId = rowId;
    } // storePromoAction()

    public void deletePromoAction(String promoUid, SQLiteDatabase db) {
        try {
            // Removes every row with the given uid, doubling single quotes the same way as
            // findPromoActionByUid.
            db.execSQL("DELETE FROM promoAction WHERE uid= '" + String.valueOf(promoUid).replace("'", "''") + "'");
        } catch (Exception e) {
            Log.e(TAG, "Deleting promoAction with uid = " + promoUid + " failed.", e);
            throw e;
        } // try
    } // deletePromoAction()

} // class DatabaseHelper
