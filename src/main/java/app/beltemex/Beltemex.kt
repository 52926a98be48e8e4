/*
 * Models a once-a-year lottery whose drawing month, day, time, deadline and sales start all come
 * from LotterySettings, and whose results are five-digit ticket numbers rather than picked
 * numbers. Drawings and ticket types start empty and are replaced only through setDrawings and
 * setTicketTypes. getUpcomingDrawingDate drives the date logic, and isDrawingDate, getNextDeadline
 * and isInSalesWindow all call it. Prize evaluation runs from getWinningTips into getMatchRanks.
 * getMatchRanks compares the zero-padded ticket number with the drawing's ranked numbers, lists
 * and digit groups, and yields at most two rank codes.
 */
package app.beltemex

import de.callavan.lotto.R

import app.lottery.filter.Drawing
import app.lottery.filter.Lottery2
import app.lottery.filter.LotterySettings
import app.lottery.filter.Lotteries
import app.lottery.filter.PlayResult
import app.lottery.filter.Texts
import app.lottery.filter.Ticket
import app.lottery.filter.ZoneTimeUtil
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

class Beltemex : Lottery2() {
    /**
     * Empty until setDrawings receives a non-null array; getDrawings hands out this array itself.
     */
    private var drawings: Array<Drawing> = arrayOf()
    /**
     * Empty until setTicketTypes receives a non-null array; getTicketTypes returns it as is.
     */
    private var tickets: Array<Ticket> = arrayOf()  // Initialize BelteMex ticket types

    override fun getCurrentNextJackpot(): Int {
        return 4000000
    }

    override fun getWeekdays(): Array<DayOfWeek> {
        return arrayOf()
    }

    /**
     * Returns false before the configured selling start month and day. After that, it returns
     * false while the next drawing is still too far ahead, and otherwise applies the BELTEMEX
     * deadline constants also used by computeDeadline.
     */
    fun isInSalesWindow(): Boolean {
        val now = ZoneTimeUtil.getNow()
        // The outer branch is entered only from the configured start month and day onward within
        // the calendar year; any earlier date returns false.
        return if (!((now.monthValue < LotterySettings.getBeltemexStartTicketSellingMonth())
                        || (now.monthValue == LotterySettings.getBeltemexStartTicketSellingMonth() && (now.dayOfMonth < LotterySettings.getBeltemexStartTicketSellingDay())))) {
            val nextDrawingDate = Beltemex().upcomingDrawingDate
            // Once this year's drawing day has passed, the upcoming date rolls into next year, so
            // sales stay closed until the start month and day of that next year.
            if (nextDrawingDate.year > now.year) {
                // Too far in the future
                false
            } else now.isBefore(LocalDateTime.of(nextDrawingDate, LocalTime.of(LotterySettings.getLottolandDeadlineBeltemexHour(), LotterySettings.getLottolandDeadlineBeltemexMin())))
        } else false
    }


    override fun getPicksPerTip(): Int {
        return 1
    }

    override fun getMainNumberMax(): Int {
        return 0
    }

    override fun getSecondaryNumberMax(): Int {
        return 0
    }

    override fun getTicketTypes(): Array<Ticket> {
        return tickets
    }
    /**
     * Both arguments are cast without checks, so the drawing must be a non-null BelteMexDrawing
     * and the ticket a BelteMexTicket. Each rank code becomes one BelteMexWin, so a non-winning
     * ticket yields an empty list and at most two wins come back.
     */
    override fun getWinningTips(drawing: Drawing?, ticket: Ticket): List<PlayResult> {
        val tips = ArrayList<PlayResult>()
        val matchRanks: IntArray = getMatchRanks(ticket.ticketNo, drawing as BelteMexDrawing)
        for (matchRank in matchRanks) {
            tips.add(BelteMexWin(currencyCode, matchRank, ticket as BelteMexTicket))
        }
        return tips
    }

    /**
     * The date is ignored, so every drawing gets the same offset. getPrizesAvailableOffset returns this same
     * value.
     */
    override fun getDrawingAvailableOffset(drawingDate: LocalDate?): Duration {
        return Duration.ofMinutes(LotterySettings.getBeltemexDrawingAvailableOffset().toLong())
    }

    /**
     * This uses the drawing time, while computeDeadline uses the separate BELTEMEX deadline
     * constants.
     */
    override fun getDrawingTime(drawingDate: LocalDate): LocalTime {
        // Beltemex: Just use drawing time
        return LocalTime.of(LotterySettings.getBeltemexDrawingHour(), LotterySettings.getBeltemexDrawingMin())
    }

    /**
     * LocalDate.plusYears turns 29 February into 28 February when the following year is not a leap
     * year.
     */
    override fun getFollowingDrawing(currentDrawingDate: LocalDate): LocalDate {
        return currentDrawingDate.plusYears(1)
    }

    override fun getPrizesAvailableOffset(drawingDate: LocalDate?): Duration {
        return getDrawingAvailableOffset(drawingDate)
    }

    override fun getDrawings(): Array<Drawing> {
        return drawings
    }

    /**
     * Only month and day are compared, so the same month and day in any year counts as a drawing
     * date.
     */
    override fun isDrawingDate(date: LocalDate): Boolean {
        return (date.month == upcomingDrawingDate.month && date.dayOfMonth == upcomingDrawingDate.dayOfMonth)
    }

    override fun getDescription(): String {
        return Texts.getText(R.string.beltemex_name)
    }

    override fun allowsDeadlineOverride(): Boolean {
        return true
    }

    override fun getDrawingsLoader(): DrawingLoader {
        return DrawingLoader(this)
    }

    override fun getPickRules(): Array<BelteMexPredictionType> {
        return arrayOf(BelteMexPredictionType(null))
    }

    /**
     * Pairs the upcoming date with the companion's drawingTime, which is read from the settings
     * once, when the companion is initialized. The deadline constants used by computeDeadline play
     * no part here.
     */
    override fun getNextDeadline(): LocalDateTime {
        return LocalDateTime.of(upcomingDrawingDate, drawingTime)
    }

    /**
     * Builds this year's date from the configured month and day. The step below is the same plusYears(1)
     * that getFollowingDrawing applies.
     */
    override fun getUpcomingDrawingDate(): LocalDate {
        val today: LocalDate = ZoneTimeUtil.getToday()
        // The configured month and day must form a valid date in the current year, or LocalDate.of
        // throws.
        var nextDrawing: LocalDate = LocalDate.of(today.year, LotterySettings.getBeltemexDrawingMonth(), LotterySettings.getBeltemexDrawingDay())

        // On the drawing day itself isBefore is false, so today is returned until the day ends.
        if (nextDrawing.isBefore(today)) {
            nextDrawing = nextDrawing.plusYears(1)
        }
        return nextDrawing
    }

    /**
     * A null argument leaves the previous drawings in place.
     */
    override fun setDrawings(drawings: Array<Drawing>?) {
        if (drawings != null) {
            this.drawings = drawings
        }
    }

    /**
     * A null argument keeps the previous ticket types.
     */
    override fun setTicketTypes(tickets: Array<Ticket>?) {
        if (tickets != null) {
            this.tickets = tickets
        }
    }

    override fun getCode(): String {
        return "Beltemex"
    }

    override fun getName(): String {
        return "EG"
    }

    override fun createTicket(): BelteMexTicket {
        return BelteMexTicket()
    }

    override fun createTip(ticket: Ticket?): BelteMexPlay {
        return BelteMexPlay(ticket)
    }

    override fun createPickRules(entity: String?): BelteMexPredictionType {
        return BelteMexPredictionType(entity)
    }

    /**
     * The drawing date is ignored, so every drawing shares the single configured deadline time.
     */
    protected override fun computeDeadline(drawingDate: LocalDate?): LocalTime {
        // BelteMex uses the same deadline for all drawings
        val deadline: LocalTime = LocalTime.of(LotterySettings.getLottolandDeadlineBeltemexHour(), LotterySettings.getLottolandDeadlineBeltemexMin())
        return deadline
    }

    companion object {
        /**
         * An entry's position here is what getShareIndex returns, e.g. divisor 10 maps to index 3.
         */
        private val shareDivisors: Array<Int> = arrayOf(1, 2, 5, 10, 20, 50, 100)
        private val drawingTime: LocalTime = LocalTime.of(LotterySettings.getBeltemexDrawingHour(), LotterySettings.getBeltemexDrawingMin())
        /**
         * Looks up the registered lottery by its internal name and casts it, so the name must map
         * to a Beltemex instance.
         */
        fun getInstance(): Beltemex {
            return Lotteries.getInstance().getLotteryByInternalName("Beltemex") as Beltemex
        }

        /**
         * Searches shareDivisors in order; a value not listed, such as 3, throws
         * IllegalStateException.
         */
        fun getShareIndex(shareDivisor: Int): Int {
            for (i in getShareDivisors().indices) {
                if (getShareDivisors().get(i) == shareDivisor) {
                    return i
                }
            }
            throw IllegalStateException("Invalid shareDivisor " + shareDivisor + " in getShareIndex()")
        }

        fun getShareDivisors(): Array<Int> {
            return shareDivisors
        }

        /**
         * Null becomes five question marks; other values are zero-padded to five digits, e.g. 42
         * gives "00042", while values above 99999 keep all their digits.
         */
        fun formatNumber(number: Int?): String {
            return if (number == null) {
                val sb: java.lang.StringBuilder = java.lang.StringBuilder(5)
                for (i in 0..4) {
                    sb.append('?')
                }
                sb.toString()
            } else {
                String.format("%05d", number)
            }
        }

        /**
         * An exact hit on the first, second or third number returns that single rank at once.
         * Otherwise the else-if chain below picks at most one rank from 4 to 8, checked in that
         * order. Only when none applies are the digit groups compared, and then pedrea membership.
         * Several digit-group hits are cut to the first one added, and rank 16 may be appended
         * afterwards, so the result holds zero, one or two codes.
         */
        fun getMatchRanks(ticketNo: Int, drawing: BelteMexDrawing): IntArray {
            var matchRanks: MutableList<Int> = ArrayList()
            val tms: String = formatNumber(ticketNo)
            val dwn = drawing.firstNo
            if (dwn != null && ticketNo == dwn) {
                return intArrayOf(1)
            }
            val sdn = drawing.secondNo
            if (sdn != null && ticketNo == sdn) {
                return intArrayOf(2)
            }
            val tdn = drawing.thirdNo
            if (tdn != null && ticketNo == tdn) {
                return intArrayOf(3)
            }
            if (drawing.rank4Nos.contains(ticketNo)) {
                matchRanks.add(4)
            } else if (drawing.rank5Nos.contains(ticketNo)) {
                matchRanks.add(5)
            } else if (drawing.getFirstNeighbours().contains(ticketNo)) {
                matchRanks.add(6)
            } else if (drawing.getSecondNeighbours().contains(ticketNo)) {
                matchRanks.add(7)
            } else if (drawing.getThirdNeighbours().contains(ticketNo)) {
                matchRanks.add(8)
            }

            // Missing top numbers format as "?????", which never equals the digits of a formatted
            // ticket number.
            val dfw: String = formatNumber(drawing.firstNo)
            val dsc: String = formatNumber(drawing.secondNo)
            val dtd: String = formatNumber(drawing.thirdNo)
            // A missing rank-4 number is formatted as "?????" and matches nothing.
            val rkf: String = formatNumber(drawing.rank4Nos.getOrNull(0))
            val rks: String = formatNumber(drawing.rank4Nos.getOrNull(1))
            // Example: ticket 12345 against firstNo 12395 matches "123" in the first three digits,
            // giving rank 9. The last two digits, 45 and 95, differ. The last-digit check below
            // then adds 16, so the result is [9, 16].
            if (matchRanks.isEmpty()) {
                if (tms.substring(0, 3)  // first three digits
                                == dfw.substring(0, 3)) {
                    matchRanks.add(9)
                }
                if (tms.substring(0, 3) == dsc.substring(0, 3)) {
                    matchRanks.add(10)
                }
                if (tms.substring(0, 3) == dtd.substring(0, 3)) {
                    matchRanks.add(11)
                }
                if (tms.substring(0, 3) == rkf.substring(0, 3)) {
                    matchRanks.add(12)
                }
                if (tms.substring(0, 3) == rks.substring(0, 3)) {
                    matchRanks.add(12)
                }
                // Indices 3 to 5 are the last two digits of the padded five-digit strings.
                if (tms.substring(3, 5) == dfw.substring(3, 5)) {
                    matchRanks.add(13)
                }
                if (tms.substring(3, 5) == dsc.substring(3, 5)) {
                    matchRanks.add(14)
                }
                if (tms.substring(3, 5) == dtd.substring(3, 5)) {
                    matchRanks.add(15)
                }
            }
            // Pedrea counts only when no rank from 4 to 15 was found.
            if (matchRanks.isEmpty() && drawing.pedreaNos.contains(ticketNo)) {
                matchRanks.add(17)
            }
            // Ranks are added in ascending order, so this keeps the lowest code found, e.g. [9,
            // 14] becomes [9].
            if (matchRanks.size > 1) {
                matchRanks = matchRanks.subList(0, 1)
            }
            // Compares only the final digit with firstNo. This runs even after a rank from 4 to 8
            // or 17, but never after an exact top-three hit, which has already returned.
            if (tms[4] == dfw[4]) {
                matchRanks.add(16)
            }
            return matchRanks.toIntArray()
        }
    }
}
