/*
 * Stores BelteMex drawings and per-ticket extras in SQLite for the shared lottery adapter base
 * class. A drawing becomes one row keyed by its formatted date. The three top numbers are joined
 * into one comma string, with -1 marking a missing number. The rank-4, rank-5 and pedrea lists and
 * the prizes are stored as strings, and the completion flag as 0/1. drawFromCursor rebuilds a
 * drawing by column position. A ticket row holds only its share divisor, keyed by ticket id, and
 * its JSON form adds that divisor plus an empty plays array.
 */
package app.db.tables

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.beltemex.BelteMexDrawing
import app.beltemex.BelteMexTicket
import app.lottery.filter.DateUtil
import app.lottery.filter.Drawing
import app.lottery.filter.Lottery2
import app.lottery.filter.Ticket
import de.callavan.lotto.util.AppUtils
import de.callavan.lotto.util.FormatUtils
import de.callavan.lotto.util.Log
import org.json.JSONArray
import org.json.JSONObject

class BeltemexTable(lottery: Lottery2) : LotteryDbAdapter(lottery) {

    override fun upgradeDatabase(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Databases older than version 20 get the same two tables that createDrawTable and
        // createDrawExtras build, so these column lists have to stay identical to those methods.
        if(oldVersion < 20) {
            Log.i(TAG, "Updating ${lottery.description} database tables to version 20")
            Log.i(TAG, "Adding table: $drawTableName...")
            database?.execSQL(
                "CREATE TABLE $drawTableName ("
                        + "ziehungDate TEXT PRIMARY KEY, "
                        + "rank1To3Numbers TEXT, "
                        + "rank4Numbers TEXT, "
                        + "rank5Numbers TEXT, "
                        + "pedreaNumbers TEXT, "
                        + "prizes TEXT NOT NULL, "
                        + "complete INTEGER NOT NULL "
                        + ");")
            Log.i(TAG, "Adding table: $extraTableName...")
            database?.execSQL(
                    "CREATE TABLE $extraTableName ("
                            + "ticketId TEXT PRIMARY KEY, "
                            + "shareDivisor INTEGER NOT NULL "
                            + " );")
            Log.i(TAG, "${lottery.description} database tables updated to version 20.")
        }
    }

    override fun createDrawExtras(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $extraTableName ("
                    + "ticketId TEXT PRIMARY KEY, "
                    + "shareDivisor INTEGER NOT NULL "
                    + " );")
    }

    override fun createDrawTable(database: SQLiteDatabase?) {
        database?.execSQL(
            "CREATE TABLE $drawTableName ("
                    + "ziehungDate TEXT PRIMARY KEY, "
                    + "rank1To3Numbers TEXT, "
                    + "rank4Numbers TEXT, "
                    + "rank5Numbers TEXT, "
                    + "pedreaNumbers TEXT, "
                    + "prizes TEXT NOT NULL, "
                    + "complete INTEGER NOT NULL "
                    + ");")
    }

    override fun getDrawTableName(): String
        = DRAWING_TABLE

    override fun getExtraTableName(): String
        =  TICKET_TABLE

    /**
     * The order must match the positions drawFromCursor reads: 0 is the date, 1 to 5 are the
     * number and prize strings, 6 is the flag.
     */
    override fun getDrawColumns(): Array<String>
        = arrayOf("ziehungDate", "rank1To3Numbers", "rank4Numbers",
                "rank5Numbers", "pedreaNumbers", "prizes", COMPLETE)

    override fun buildTicketPlayQuery(): String = buildGameQuery(TICKET_TABLE)

    override fun ticketToJson(ticket: Ticket?): JSONObject {
        val json = ticketFieldsToJson(ticket)
        json.put(SHARE_DIVISOR, (ticket as BelteMexTicket).getShareDivisor())
        // Plays are never serialized here, and jsonToTicket sets an empty list to match.
        json.put("json_plays", JSONArray())
        return json
    }

    override fun fillDrawValues(values: ContentValues, drawing: Drawing?, withDate: Boolean) {
        val belteMexDrawing = drawing as BelteMexDrawing
        if(withDate) {
            // When withDate is false, the primary-key column is left out of the values.
            values.put("ziehungDate", DateUtil.formatDate(drawing.date))
        }
        // For example, first 5, second missing and third 12 are stored as "5,-1,12".
        values.put("rank1To3Numbers", joinThreeNumbers(drawing.firstNo, drawing.secondNo, drawing.thirdNo))
        values.put("rank4Numbers", FormatUtils.listToString(belteMexDrawing.rank4Nos.toList()))
        values.put("rank5Numbers", FormatUtils.listToString(belteMexDrawing.rank5Nos.toList()))
        values.put("pedreaNumbers", FormatUtils.listToString(belteMexDrawing.pedreaNos.toList()))
        values.put("prizes", FormatUtils.longsToString(belteMexDrawing.prizes))
        values.put(COMPLETE, if(drawing.isFlag) 1 else 0 )
    }

    override fun jsonToTicket(json: JSONObject?): Ticket {
        val ticket = jsonToTicketFields(json) as BelteMexTicket
        // A null json gives a share divisor of 0.
        ticket.setShareDivisor(json?.getInt(SHARE_DIVISOR) ?: 0)
        ticket.setPlays(listOf())
        return ticket
    }

    override fun drawFromCursor(cursor: Cursor): Drawing {
        // Column 1 always holds three entries because joinThreeNumbers writes three, and "-1"
        // turns back into null: "5,-1,12" yields 5, null, 12. An empty list string splits to [""],
        // so the list columns drop empty items and -1 entries. The drawing is complete only when
        // column 6 reads "1".
        val numbers = cursor.getString(1).split(",")
        return BelteMexDrawing (
                DateUtil.parseDate(cursor.getString(0)),
                if(numbers[0] == "-1") null else numbers[0].toInt(),
                if(numbers[1] == "-1") null else numbers[1].toInt(),
                if(numbers[2] == "-1") null else numbers[2].toInt(),
                cursor.getString(2).split(",").filter { it.isNotEmpty() && it != "-1" }.map { it.toInt() }.toTypedArray(),
                cursor.getString(3).split(",").filter { it.isNotEmpty() && it != "-1" }.map { it.toInt() }.toTypedArray(),
                cursor.getString(4).split(",").filter { it.isNotEmpty() && it != "-1" }.map { it.toInt() }.toTypedArray(),
                cursor.getString(5).split(",").filter { it.isNotEmpty() && it != "-1" }.map { it.toLong() }.toTypedArray(),
                cursor.getString(6) == "1" )
    }

    override fun fillTicketValues(values: ContentValues?, ticket: Ticket?) {
        values?.put("ticketId", ticket?.dbId)
        values?.put(SHARE_DIVISOR, (ticket as BelteMexTicket).getShareDivisor())
    }

    override fun readTicketFromCursor(ticket: Ticket, cursor: Cursor): Int {
        // The +1 treats the base result as the last index it consumed. The post-increment then
        // returns the index just after the share divisor.
        var columnIndex = super.readTicketFromCursor(ticket, cursor) + 1
        (ticket as BelteMexTicket).setShareDivisor(cursor.getInt(columnIndex++))
        return columnIndex
    }

    // Missing numbers are stored as -1.
    private fun joinThreeNumbers(no1: Int?, no2: Int?, no3: Int?) :String {
        // A null in any position is written as -1, so the string always has exactly three entries.
        return "${no1 ?: -1},${no2 ?: -1},${no3 ?: -1}"
    }

    companion object {
        private val TAG = AppUtils.getClassTag(BeltemexTable::class.java)

        const val DRAWING_TABLE = "beltemexDrawing"
        const val TICKET_TABLE = "beltemexTicket"

        /**
         * The same name serves as the JSON key and the ticket table column.
         */
        const val SHARE_DIVISOR = "shareDivisor"
        const val COMPLETE = "complete"
    }

}
