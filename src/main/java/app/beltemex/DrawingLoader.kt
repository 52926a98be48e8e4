/*
 * Supplies three source URLs and turns each underscore-separated result line into a
 * BelteMexDrawing appended to the caller's list. parseLine checks the line's shape and skips lines
 * whose update time is not newer than the given one. It maps -1 rank entries to null or drops them
 * through RankNoParser and RankNosParser. The PART_ constants give each field's position in the
 * split line.
 */
package app.beltemex

import app.lottery.filter.DateUtil
import app.lottery.filter.Drawing
import app.lottery.filter.DrawingsDownloader
import app.lottery.filter.Lottery2
import org.json.JSONObject

class DrawingLoader(lottery: Lottery2) : DrawingsDownloader(lottery) {
    protected override fun getUrls(): Array<String> {
        return buildUrls("http://www.lotto-data.example/lotto/beltemex_v1.txt",
                "http://www.lotto-mirror.example/lotto/beltemex_v1.txt",
                "http://www.lotto-data.example/lotto/beltemex_v1_test.txt")
    }

    override fun parseDrawing(json: JSONObject?, date: String?, primNumbers: String?, secNumbers: String?, prizes: String?, winners: String?, nextJackpot: String?): Drawing {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    protected override fun parseLine(line: String, lastUpdateTime: Long, drawings: MutableList<Drawing>): Boolean {
        val parts = line.split("_")
        // At least nine parts are needed. With exactly nine, part 8 is the closing "#"; with more,
        // only the last part is checked as the delimiter.
        if (parts.size < PART_END.toInt()) {
            throw Exception("parseLine() failed. Expected " + PART_END + " (or more) parts, received: " + parts.size)
        }
        if ("#" != parts[parts.size - 1].trim()) {
            throw Exception("parseLine() failed. Line doesn't end with delimiter part.")
        }
        val millis: Long
        try {
            millis = parts[PART_LAST_UPDATE.toInt()].toLong()
        } catch (ex: NumberFormatException) {
            throw Exception("parseLine() failed. PART_LAST_UPDATE = \"" + parts[PART_LAST_UPDATE.toInt()] + "\" is not numeric.")
        }
        // Returning false adds nothing: a line with the same or an older update time counts as
        // already known.
        if (millis <= lastUpdateTime) {
            return false
        }
        // Remember the first newer update time found
        if (this.lastUpdateTime == 0L) {
            this.lastUpdateTime = millis
        }
        // The ranks part needs at least three comma-separated entries, e.g. "12345,-1,34567" gives
        // firstNo 12345, no secondNo and thirdNo 34567.
        val ranks = parts[PART_RANKS.toInt()].split(",")
        val ranks4 = parts[PART_RANKS4.toInt()].split(",").toTypedArray()
        val ranks5 = parts[PART_RANKS5.toInt()].split(",").toTypedArray()
        val pedrea = parts[PART_PEDREA.toInt()].split(",").toTypedArray()
        val prizes = parts[PART_PRIZES.toInt()].split(",").toTypedArray()
        // Exactly 17 prize values are required, and each must parse as a long or toLong throws.
        if (prizes.size != 17) {
            throw Exception("parseLine() failed. Prizes part contains " + prizes.size + " prizes. Should be 17.")
        }
        val drawingDate = DateUtil.parseDate(parts[PART_DRAWING_DATE.toInt()])
        // Only the exact string "1" marks the drawing as confirmed.
        val isConfirm = "1" == parts[PART_CONFIRMED.toInt()]
        val firstNo = RankNoParser.parseRank(ranks[0])
        val secondNo = RankNoParser.parseRank(ranks[1])
        val thirdNo = RankNoParser.parseRank(ranks[2])
        val rank4Nos = RankNosParser.parseRanks(ranks4)
        val rank5Nos = RankNosParser.parseRanks(ranks5)
        val pedreaNos = RankNosParser.parseRanks(pedrea)
        val prizeLongs = Array(prizes.size) { prizes.get(it).toLong() }
        drawings.add(BelteMexDrawing(drawingDate, firstNo, secondNo, thirdNo, rank4Nos, rank5Nos, pedreaNos, prizeLongs, isConfirm))
        return true
    }

    /**
     * The prizes field, at position 6, comes before the pedrea field at position 7 in each line.
     */
    companion object DrawingLoaderCompanion {
        private const val PART_LAST_UPDATE: Int = 0
        private const val PART_DRAWING_DATE: Int = 1
        private const val PART_CONFIRMED: Int = 2
        private const val PART_RANKS: Int = 3
        private const val PART_RANKS4: Int = 4
        private const val PART_RANKS5: Int = 5
        private const val PART_PEDREA: Int = 7
        private const val PART_PRIZES: Int = 6
        private const val PART_END: Int = 9
    }
}
