package app.lottery.filter;

import de.callavan.lotto.R;

import de.callavan.lotto.util.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/** Base class for all lotteries. */
public abstract class Lottery2 {
    // Drawing calculations and operations

    /** Gets the duration that {@link #isClosed()} adds to the date-time of a first drawing
     * without prizes. */
    public abstract Duration getPrizesAvailableOffset(LocalDate date);

    /** Searches backwards from today for a drawing date. Today is returned if it is a drawing
     * date and its drawing time compares before the current time, otherwise an earlier
     * drawing date. */
    public LocalDate getLatestDrawingDate() {
        // lzNow supplies both today's date and, via lzNow.toLocalTime(), the time compared with today's
        // drawing time below.
        LocalDateTime lzNow = ZoneTimeUtil.getNow();
        LocalDate today = lzNow.toLocalDate();
        if (isDrawingDate(today)) {
            // Today is kept only while today's drawing time passes this comparison with the current
            // time; otherwise getPrecedingDrawing(today) is used. Today is known to be a drawing
            // date here, so that call does not throw.
            if (getDrawingTime(today).isBefore(lzNow.toLocalTime())) {
                return today;
            } else {
                return getPrecedingDrawing(today);
            }
        }
        // Six more dates are tried before today, each made by next.minusDays(1L) from the one before. The
        // exception below is thrown only when none of them is a drawing date, and always when
        // getWeekdays() is empty.
        LocalDate next = today.minusDays(1L);
        // This is a bit bold but I hope it never happens :-)
        for (int i = 0; i < 6; i++) {
            if (isDrawingDate(next)) return next;
            next = next.minusDays(1L);
        }
        throw new LotteryException("No next drawing date found within 1 week.");
    }

    /** Gets the duration that {@link #isClosed()} adds to the next deadline of a first
     * drawing with prizes. */
    public abstract Duration getDrawingAvailableOffset(LocalDate date);

    // Information retrieval

    /** Returns the name of this lottery to display to the user. */
    public String getDisplayName() {
        return getName();
    }

    /** Returns true if the first drawing, extended by its duration, lies after now. */
    public boolean isClosed() {
        // A lottery with no stored drawing never counts as closed.
        Drawing firstDrawing = getFirstDrawing();
        if (firstDrawing == null) {
            return false;
        }
        LocalDateTime now = ZoneTimeUtil.getNow();
        // A first drawing without prizes is measured from its own date-time plus getPrizesAvailableOffset.
        // One with prizes is measured from the deadline of the drawing after it plus
        // getDrawingAvailableOffset.
        if (!firstDrawing.hasPrizes()) {
            return firstDrawing.getDateTime().plus(getPrizesAvailableOffset(firstDrawing.getDate())).
                    isAfter(now);
        } else {
            LocalDateTime nextDeadline = getNextDrawingDateTime(firstDrawing.getDate());
            return nextDeadline.plus(getDrawingAvailableOffset(LocalDate.from(nextDeadline)))
                    .isAfter(now);
        }
    }

    /** Gets the deadline of the drawing following the earliest drawing.
     */
    public LocalDateTime getNextDeadline() {
        // Index 0 is read with no null or length check, so at least one stored drawing is
        // required. getFirstDrawing returns null for the empty case instead.
        LocalDate date = getFollowingDrawing(getDrawings()[0].getDate());
        return LocalDateTime.of(date, getDrawingTime(date));
    }

    /** Gets the available ticket types. */
    public abstract Ticket[] getTicketTypes();

    /** Creates a ticket with randomly generated plays.
     * @param name name of the ticket.
     * @param nTips number of plays.
     * @param firstDrawing first drawing the ticket takes part in.
     * @param providerName2 provider of the ticket.
     * @return the ticket, taking part on the weekday of firstDrawing for one week. */
    public Ticket generateTips(String name, int nTips, LocalDate firstDrawing,
                               String providerName2) {
        // The ticket takes part only on firstDrawing's weekday, for one week. This method does not
        // check that firstDrawing is a drawing date.
        Ticket ticket = createTicket();
        ticket.setName(name);
        ticket.setFirstParticipation(firstDrawing);
        ticket.setDurationInWeeks(1);
        ticket.addWeekday(firstDrawing.getDayOfWeek());
        ticket.setProvider(providerName2);
        // The generator is seeded from the clock, so two calls in the same millisecond produce
        // identical plays.
        Random rand = new Random(System.currentTimeMillis());
        for (int i = 0; i < nTips; i++) {
            Play play = createTip(ticket);
            PlayType psr = createPickRules(null);
            play.setPlayType(psr);
            // Positions start at 1; mergeDuplicates sorts merged results by them.
            play.setTicketPosition(i + 1);
            ticket.addPlay(play);

            // Hauptzahlen

            int nNumbers = psr.getPrimPool();
            Set<Integer> numbers = new TreeSet<Integer>();
            // The TreeSet drops repeats and iterates in ascending order, so the array is sorted
            // and repeat-free. The loop ends only if getMainNumberMax() is at least getPrimPool().
            // nextInt(max) + 1 yields 1..max, e.g. 1..49 for 49, and throws if max is not
            // positive.
            while (numbers.size() < nNumbers) {
                int number = rand.nextInt(getMainNumberMax()) + 1;
                numbers.add(number);
            }
            int[] tipNumbers = new int[nNumbers];
            int j = 0;
            for (int number : numbers) {
                tipNumbers[j++] = number;
            }
            play.setPrimNumbers(tipNumbers);

            // Superzahlen (sofern vorhanden)

            nNumbers = psr.getSecPool();
            // With a pool of 0 or less, setSecNumbers is never called; getMatchResults copes with
            // a null secondary array.
            if (nNumbers > 0) {
                numbers = new TreeSet<Integer>();
                // The same rules apply here: getSecondaryNumberMax() must be positive and at least
                // getSecPool(), or the loop never ends.
                while (numbers.size() < nNumbers) {
                    int number = rand.nextInt(getSecondaryNumberMax()) + 1;
                    numbers.add(number);
                }
                tipNumbers = new int[nNumbers];
                j = 0;
                for (int number : numbers) {
                    tipNumbers[j++] = number;
                }
                play.setSecNumbers(tipNumbers);
            }
        } // next play
        return ticket;
    }

    /** Returns the largest possible value in the secondary group.
     * @return the maximum. */
    public abstract int getSecondaryNumberMax();

    /** Returns the largest possible value in the primary group.
     * @return the maximum. */
    public abstract int getMainNumberMax();

    /** Gets the handler object to perform updates of this lottery. */
    public abstract DrawingsDownloader getDrawingsLoader();

    /** Returns the currency symbol. Default: Euro */
    public String getCurrencySymbol() {
        return Texts.getText(R.string.misc_euro);
    }

    /** Returns the currency code. Default: "EUR" */
    public String getCurrencyCode() {
        return "EUR";
    }

    /** Gets the number of primary numbers to play.
     * @return the number, default = 6. */
    public int getPicksPerTip() {
        return 6;
    }

    // Persistence ...
    public abstract String getCode();

    /** Gets the array of the drawings. */
    public abstract Drawing[] getDrawings();

    /** Sets the array of the drawings. */
    public abstract void setDrawings(Drawing[] value);

    /** Sets the ticket types. */
    public abstract void setTicketTypes(Ticket[] ticketTypes);

    public boolean hasExtraDraw() {
        return false;
    }

    public String getDrawingTimeZoneId() {
        return null;
    }

    public boolean allowsDeadlineOverride() {
        return false;
    }

    // ... and UI configuration

    /** Returns the different pick rules of this lottery.
     * @return the pick rules. */
    public abstract PlayType[] getPickRules();

    public String getAlternateCode() {
        return null;
    }

    /** Returns the lottery name.
     * @return the name. */
    public abstract String getName();

    /** Gets a string describing this lottery. */
    public abstract String getDescription();

    public abstract LocalTime getDrawingTime(LocalDate date);

    public LocalDateTime getNextDrawingDateTime(LocalDate date) {
        LocalDate next;
        next = getFollowingDrawing(date);
        return LocalDateTime.of(next, getDrawingTime(next));
    }

    /** Gets the newest drawing's next jackpot, or 0 if there are no drawings. */
    public int getCurrentNextJackpot() {
        if (getDrawings() != null && getDrawings().length != 0) {
            return getDrawings()[0].getNextJackpot();
        }
        return 0;
    }

    public int getCurrentNextJackpotMillions() {
        // The newest drawing's next jackpot in millions: 12000000 gives 12. With no drawings the
        // result is 0.
        return getCurrentNextJackpot() / 1000000;
    }

    /** Gets the array index containing the drawing belonging to a specific date.
     * @param date the date.
     * @return array index or -1 if no drawing is stored for the date. */
    public int findDrawingIndex(LocalDate date) {
        // This is a binary search. getDrawings() must be sorted in the order the isAfter/isBefore comparisons
        // test. If several drawings share a date, any one of them may be returned. An empty array
        // gives -1 at once.
        Drawing[] drawings = getDrawings();
        int low = 0;
        int high = drawings.length - 1;
        while (low <= high) {
            // Computing low + (high - low) / 2 cannot overflow int, unlike (low + high) / 2.
            int middle = low + (high - low) / 2;
            if (date.isAfter(drawings[middle].getDate())) {
                high = middle - 1;
            } else if (date.isBefore(drawings[middle].getDate())) {
                low = middle + 1;
            } else {
                return middle;
            }
        }
        return -1;
    }

    // Low-level calculations

    /** Gets the oldest stored drawing of the lottery. */
    public Drawing getOldestDrawing() {
        Drawing[] drawings = getDrawings();
        if (drawings == null || drawings.length == 0) {
            return null;
        }
        return drawings[drawings.length - 1];
    }

    /** Gets the drawing right before the given date.
     * @param currentDrawingDate the date.
     * @return the drawing date. */
    public LocalDate getPrecedingDrawing(LocalDate currentDrawingDate) {
        // getWeekdays() must list each weekday once, in ascending getValue() order; the 1..7 range check
        // below rejects other orders.
        DayOfWeek[] weekdays = getWeekdays();
        int weekdayNumber = currentDrawingDate.getDayOfWeek().getValue();
        // sorted array
        int index = -1;
        for (int i = 0; i < weekdays.length; i++) {
            if (currentDrawingDate.getDayOfWeek() == weekdays[i]) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            throw new LotteryException("Invalid currentDrawingDate = " +
                    currentDrawingDate);
        }
        // there are two special cases to consider:
        // (1) a single drawing per week - then the result is exactly
        //     one week before the current drawing
        // (2) wrap-around: if the index is 0 (first weekday in array),
        //     we move on to the end of the array
        if (weekdays.length == 1) {
            // With a single drawing weekday, a fixed step of 7 replaces the weekday arithmetic and
            // the range check.
            return currentDrawingDate.minusDays(7L);
        }
        boolean sundayToSkip = false;
        int precedingDrawingIndex = index - 1;
        if (precedingDrawingIndex < 0) {
            sundayToSkip = true;
            precedingDrawingIndex = weekdays.length - 1;
        }
        // Example: index 0 has getValue() = 3 and the last weekday has getValue() = 6, so 3 - 6 + 7 = 4.
        int daysBefore = weekdayNumber - weekdays[precedingDrawingIndex].getValue();
        if (sundayToSkip) {
            daysBefore += 7;
        }
        // A gap outside 1..7 only arises when getWeekdays() is not in ascending getValue() order.
        if (daysBefore < 1 || daysBefore > 7) {
            throw new LotteryException("Invalid sequence in getDrawingWeekdays()");
        }
        return currentDrawingDate.minusDays((long) daysBefore);
    }

    /** Gets the drawing right after the given date.
     * @param currentDrawingDate the date.
     * @return the drawing date. */
    public LocalDate getFollowingDrawing(LocalDate currentDrawingDate) {
        DayOfWeek[] weekdays = getWeekdays();
        int weekdayNumber = currentDrawingDate.getDayOfWeek().getValue();
        // sorted array
        int index = -1;
        for (int i = 0; i < weekdays.length; i++) {
            if (currentDrawingDate.getDayOfWeek() == weekdays[i]) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            throw new LotteryException("Invalid currentDrawingDate = " +
                    currentDrawingDate);
        }
        // there are two special cases to consider:
        // (1) a single drawing per week - then the result is exactly
        //     one week after the current drawing
        // (2) wrap-around: if the index of the last element of the weekdays array is
        //     found, the following element is in the array of the following week
        if (weekdays.length == 1) {
            // With a single drawing weekday, a fixed step of 7 is used, with no range check.
            return currentDrawingDate.plusDays(7L);
        }
        boolean sundayToSkip = false;
        int followingDrawingIndex = index + 1;
        if (followingDrawingIndex >= weekdays.length) {
            sundayToSkip = true;
            followingDrawingIndex = 0;
        }
        // Example: the last weekday has getValue() = 6 and the first has getValue() = 3, so 3 - 6 + 7 = 4.
        int daysAfter = (weekdays[followingDrawingIndex].getValue() - weekdayNumber);
        if (sundayToSkip) {
            daysAfter += 7;
        }
        if (daysAfter < 1 || daysAfter > 7) {
            throw new LotteryException("Invalid sequence in getDrawingWeekdays()");
        }
        return currentDrawingDate.plusDays((long) daysAfter);
    }

    protected abstract LocalTime computeDeadline(LocalDate date);

    /** Gets the drawing date of the upcoming drawing, searching forwards from today. */
    public LocalDate getUpcomingDrawingDate() {
        LocalDateTime lzNow = ZoneTimeUtil.getNow();
        LocalDate today = lzNow.toLocalDate();
        if (isDrawingDate(today)) {
            // The comparison here runs from the current time to the drawing time, the reverse of
            // getLatestDrawingDate.
            if (lzNow.toLocalTime().isBefore(getDrawingTime(today))) {
                return today;
            } else {
                return getFollowingDrawing(today);
            }
        }
        // Six more dates are tried after today, each made by next.plusDays(1L). The exception is thrown
        // only if none of them matches, and always when getWeekdays() is empty.
        LocalDate next = today.plusDays(1L);
        // This is a bit bold but I hope it never happens :-)
        for (int i = 0; i < 6; i++) {
            if (isDrawingDate(next)) return next;
            next = next.plusDays(1L);
        }
        throw new LotteryException("No next drawing date found within 1 week.");
    }

    /** Gets the time span from now until the deadline of the upcoming drawing. */
    public Duration getNextDrawingInfo() {
        LocalDate date = getUpcomingDrawingDate();
        // getDeadlineInfo is used, so a special deadline and the minutes-before setting shift the
        // span. getUpcomingDrawingDate itself uses getDrawingTime.
        LocalTime deadline = getDeadlineInfo(date);
        LocalDateTime deadlineDateTime = LocalDateTime.of(date, deadline);
        LocalDateTime deadlineDeviceTime = ZoneTimeUtil.toDeviceZone(deadlineDateTime);
        return Duration.between(LocalDateTime.now(), deadlineDeviceTime);
    }

    /** Returns true iff drawDate is a drawing day of this lottery.
     * @param drawDate the date. */
    public boolean isDrawingDate(LocalDate drawDate) {
        DayOfWeek[] weekdays = getWeekdays();
        for (DayOfWeek weekday : weekdays) {
            if (weekday == drawDate.getDayOfWeek()) {
                return true;
            }
        }
        return false;
    }

    public int countDrawingDays() {
        return getWeekdays().length;
    }

    public LocalTime getDeadlineInfo(LocalDate date) {
        // A user-set special deadline replaces the computed one and gets no DST adjustment. Both
        // paths then apply getMinutesBeforeLlDeadline().
        LocalTime deadline = getSpecialDeadline(date);
        if (deadline != null) {
            return deadline.minusMinutes((long) LotterySettings.getMinutesBeforeLlDeadline());
        } else {
            deadline = computeDeadline(date);
            // getDrawingTimeZoneId() returns null unless a subclass overrides it, so null is passed
            // here by default.
            int minutes = ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), date);
            deadline = deadline.plusMinutes((long) minutes);
            return deadline.minusMinutes((long) LotterySettings.getMinutesBeforeLlDeadline());
        }
    }

    /** Gets the drawing weekdays of this lottery in weekly order. */
    public abstract DayOfWeek[] getWeekdays();

    /** Gets the short names of the Lotto drawing weekdays.
     * @return names ({"Sun", "Sat"}). */
    public String[] getShortDayNames() {
        // Entries follow getWeekdays() order.
        String[] names = new String[getWeekdays().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getShortDayName(getWeekdays()[i]);
        }
        return names;
    }

    /** Gets phrases for the Lotto drawing weekdays.
     * @return names ({"on sunday", "on saturday"}). */
    public String[] getDayPhrases() {
        String[] names = new String[getWeekdays().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getDayPhrase(getWeekdays()[i]);
        }
        return names;
    }

    public static String getShortDayName(DayOfWeek weekday) {
        // id stays 0 if the weekday matches no case. A null weekday throws NullPointerException
        // from the switch.
        int id = 0;
        switch (weekday) {
        case SUNDAY:
            id = R.string.lottery_drawing_day_sunday_short;
            break;
        case MONDAY:
            id = R.string.lottery_drawing_day_monday_short;
            break;
        case TUESDAY:
            id = R.string.lottery_drawing_day_tuesday_short;
            break;
        case WEDNESDAY:
            id = R.string.lottery_drawing_day_wednesday_short;
            break;
        case THURSDAY:
            id = R.string.lottery_drawing_day_thursday_short;
            break;
        case FRIDAY:
            id = R.string.lottery_drawing_day_friday_short;
            break;
        case SATURDAY:
            id = R.string.lottery_drawing_day_saturday_short;
            break;
        }
        return Texts.getText(id);
    }

    public static String getDayName(DayOfWeek weekday) {
        // id stays 0 if no case matches; a null weekday throws from the switch.
        int id = 0;
        switch (weekday) {
        case SUNDAY:
            id = R.string.lottery_drawing_day_sunday;
            break;
        case MONDAY:
            id = R.string.lottery_drawing_day_monday;
            break;
        case TUESDAY:
            id = R.string.lottery_drawing_day_tuesday;
            break;
        case WEDNESDAY:
            id = R.string.lottery_drawing_day_wednesday;
            break;
        case THURSDAY:
            id = R.string.lottery_drawing_day_thursday;
            break;
        case FRIDAY:
            id = R.string.lottery_drawing_day_friday;
            break;
        case SATURDAY:
            id = R.string.lottery_drawing_day_saturday;
            break;
        }
        return Texts.getText(id);
    }

    public static String getDayPhrase(DayOfWeek weekday) {
        // id stays 0 if no case matches; a null weekday throws from the switch.
        int id = 0;
        switch (weekday) {
        case SUNDAY:
            id = R.string.lottery_drawing_day_on_sunday;
            break;
        case MONDAY:
            id = R.string.lottery_drawing_day_on_monday;
            break;
        case TUESDAY:
            id = R.string.lottery_drawing_day_on_tuesday;
            break;
        case WEDNESDAY:
            id = R.string.lottery_drawing_day_on_wednesday;
            break;
        case THURSDAY:
            id = R.string.lottery_drawing_day_on_thursday;
            break;
        case FRIDAY:
            id = R.string.lottery_drawing_day_on_friday;
            break;
        case SATURDAY:
            id = R.string.lottery_drawing_day_on_saturday;
            break;
        }
        return Texts.getText(id);
    }

    /** Gets the special deadline time if set by user for the given drawing.
     * @param date the drawing date.
     * @return the special deadline or null if not set. */
    public LocalTime getSpecialDeadline(LocalDate date) {
        Prefs prefs = Prefs.getInstance();
        // Each lottery code keeps one special deadline. After its date passes, the value stays
        // stored but is no longer returned.
        String stringValue = prefs.getString("specialDeadlineDate_" + getCode(), null);
        if (stringValue == null) {
            return null;
        }
        LocalDateTime datetime = null;
        try {
            // This pattern must match the one setSpecialDeadlineDate validates with before
            // storing.
            datetime = LocalDateTime.parse(stringValue,
                    org.threeten.bp.format.DateTimeFormatter.ofPattern("dd.MM.yyyy, kk:mm"));
        } catch(org.threeten.bp.format.DateTimeParseException ex) {
            // if there's an error, just ignore the preference setting
            return null;
        }
        // Only the drawing on the stored date gets the special deadline; every other date gets
        // null.
        if (LocalDate.from(datetime).equals(date)) {
            // use result only if drawing equals requested date
            return LocalTime.from(datetime);
        }
        return null;
    }

    public void setSpecialDeadlineDate(String deadline) {
        // Null or blank input returns without touching the stored value, so this method cannot
        // clear an existing special deadline.
        if (deadline == null || deadline.trim().length() == 0) {
            return;
        }
        try {
            // The value is parsed only to validate it. The original string is stored unchanged,
            // and unparsable input is dropped silently.
            LocalDateTime.parse(deadline, org.threeten.bp.format.DateTimeFormatter.ofPattern("dd.MM.yyyy, kk:mm"));
            Prefs prefs = Prefs.getInstance();
            prefs.putString("specialDeadlineDate_" + getCode(), deadline);
        } catch (org.threeten.bp.format.DateTimeParseException ex) {
            // ignore invalid values
        }
    }

    public void setLastNotifiedDrawing(LocalDate date) {
        Prefs prefs = Prefs.getInstance();
        prefs.putLocalDate("lastNotifiedDrawing_" + getCode(), date);
    }

    public long getLastDbUpdate() {
        Prefs prefs = Prefs.getInstance();
        // 0 means no recorded update; readFromUrl then marks the request as a first download.
        return prefs.getLong("lastDbUpdate_" + getCode(), 0L);
    }

    public LocalDate getLastNotifiedDrawing() {
        Prefs prefs = Prefs.getInstance();
        return prefs.getLocalDate("lastNotifiedDrawing_" + getCode(), null);
    }

    public LocalDate getLastNotifiedPrizes() {
        Prefs prefs = Prefs.getInstance();
        return prefs.getLocalDate("lastNotifiedPrizes_" + getCode(), null);
    }

    public void setLastNotifiedPrizes(LocalDate date) {
        Prefs prefs = Prefs.getInstance();
        prefs.putLocalDate("lastNotifiedPrizes_" + getCode(), date);
    }

    public void setLastDbUpdate(long value) {
        Prefs prefs = Prefs.getInstance();
        prefs.putLong("lastDbUpdate_" + getCode(), value);
    }

    /** Returns a string representation.
     * @return the description. */
    @Override
    public String toString() {
        return "Lottery " + getCode();
    }

    public Drawing getFirstDrawing() {
        return getDrawings() != null && getDrawings().length > 0 ?
                getDrawings()[0] : null;
    }

    public Drawing getDrawingOn(LocalDate date) {
        // A non-drawing date throws, while a drawing date with no stored drawing returns null.
        if (!isDrawingDate(date)) {
            throw new LotteryException(date + " is not a drawing date of " + this);
        }
        int index = findDrawingIndex(date);
        return index < 0 ? null : getDrawings()[index];
    }

    public boolean drawsOn(DayOfWeek weekday) {
        for (DayOfWeek day : getWeekdays()) {
            if (day == weekday) {
                return true;
            }
        }
        return false;
    }

    /**
     * count is 1 for a single play. mergeDuplicates sets it to the number of expanded plays
     * sharing tip, hits and bonusHits.
     */
    public static class MatchResult {
        public Play tip;
        public int hits;
        public int bonusHits;
        public int count = 1;
    }
    /**
     * Keys group results by tip identity plus hit counts. Two distinct Play objects with equal
     * numbers remain separate keys.
     */
    public static class MatchKey {
        public Play tip;
        public int hits;
        public int bonusHits;
        MatchKey(MatchResult result) {
            tip = result.tip;
            hits = result.hits;
            bonusHits = result.bonusHits;
        }
        @Override public boolean equals(Object other) {
            if (other == null) {
                return false;
            } else if (other == this) {
                return true;
            } else if (!(other instanceof MatchKey)) {
                return false;
            }
            MatchKey that = (MatchKey)other;
            return this.tip == that.tip && this.hits == that.hits &&
                    this.bonusHits == that.bonusHits;
        }
        @Override public int hashCode() {
            // This agrees with equals, because an identical tip has an identical hashCode. tip
            // must be non-null or this throws.
            return tip.hashCode() + hits +  10 * bonusHits;
        }
    } // MatchKey

    // merge functionality (for combining system tips)

    protected List<MatchResult> getMatchResults(Drawing drawing, Ticket ticket) {
        // Each expanded play yields one result, but result.tip is the ticket's own play.
        // Expansions of one system play therefore share a tip and can merge.
        List<MatchResult> matchResults = new ArrayList<>();
        for (Play tip : ticket.getPlays()) {
            for (Play play : tip.expandPlays()) {
                int[] numbers = play.getPrimNumbers();
                int hits = 0;
                // A number listed twice in a play or in the drawing counts twice; generateTips
                // never produces repeats.
                for (int number : numbers) {
                    for (int tipNumber : drawing.getPrimaryNumbers()) {
                        if (number == tipNumber) {
                            ++hits;
                        }
                    }
                }
                int bonusHits = 0;
                if (play.getSecNumbers() != null) {
                    for (int number : play.getSecNumbers()) {
                        for (int tipNumber :
                                drawing.getSecondaryNumbers()) {
                            if (number == tipNumber) {
                                ++bonusHits;
                            }
                        }
                    }
                }
                MatchResult match = new MatchResult();
                match.tip = tip;
                match.hits = hits;
                match.bonusHits = bonusHits;
                matchResults.add(match);
            }
        }
        // Non-system tickets keep one result per expanded play, each with count 1, in ticket
        // order.
        if (ticket.isSystemTicket()) {
            // combine matches with identical numbers
            matchResults = mergeDuplicates(matchResults);
        }
        return matchResults;
    }

    private List<MatchResult> mergeDuplicates(List<MatchResult> matchResults) {
        // HashMap iteration order is arbitrary; the sort below makes the result order fixed.
        Map<MatchKey, Integer> matchStats = new HashMap<>();
        for (MatchResult matchResult : matchResults) {
            MatchKey matchKey = new MatchKey(matchResult);
            Integer count = matchStats.get(matchKey);
            if (count == null) {
                matchStats.put(matchKey, 1); // new entry
            } else {
                matchStats.put(matchKey, count + 1);
            }
        }
        List<MatchResult> mergedMatchResults = new ArrayList<>();
        for (Map.Entry<MatchKey, Integer> entry : matchStats.entrySet()) {
            MatchResult matchResult2 = new MatchResult();
            matchResult2.tip = entry.getKey().tip;
            matchResult2.hits = entry.getKey().hits;
            matchResult2.bonusHits = entry.getKey().bonusHits;
            matchResult2.count = entry.getValue();
            mergedMatchResults.add(matchResult2);
        }
        // Order is ticket position ascending, then hits descending, then bonusHits descending. The
        // subtractions hold while the values stay far from int limits.
        Collections.sort(mergedMatchResults, new Comparator<MatchResult>() {
            @Override public int compare(MatchResult first, MatchResult second) {
                if (second.tip.getTicketPosition() == first.tip.getTicketPosition()) {
                    if (second.hits == first.hits) {
                        return second.bonusHits - first.bonusHits;
                    } else {
                        return second.hits - first.hits;
                    }
                }
                return first.tip.getTicketPosition() - second.tip.getTicketPosition();
            }
        });
        return mergedMatchResults;
    }

    public static String getTimeZoneId() {
        // The method is static, so subclasses cannot override this zone id.
        return "CET";
    }

    public abstract List<PlayResult> getWinningTips(Drawing drawing, Ticket ticket);

    public abstract Ticket createTicket();

    public abstract Play createTip(Ticket ticket);

    public abstract PlayType createPickRules(String ruleCode);

}
