/*
 * Configures the daily 42-number game, which has no secondary numbers. It names the game, lists
 * its play types, creates the matching ticket, bet, play type and downloader objects, and takes
 * deadline and drawing times from LotterySettings. Drawings and ticket types are held in two
 * arrays that start empty and are replaced by the setters. getWinningTips turns each match
 * reported by the base class into a MinilottoWin, priced from the drawing's three prize amounts.
 */
package lottery.minilotto;

import de.callavan.lotto.R;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.Lottery2;
import app.lottery.filter.LotteryException;
import app.lottery.filter.LotterySettings;
import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;
import app.lottery.filter.PlayType;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.List;

public class MinilottoGame extends Lottery2 {

    /**
     * Upper bound of the main numbers, checked by MinilottoDrawing when it parses drawn numbers.
     */
    private static final int MAIN_MAX                       = 42;
    /**
     * Zero, because the game has no secondary numbers.
     */
    private static final int SECONDARY_MAX                  = 0;
    private static final boolean DEADLINE_OVERRIDE          = true;

    /**
     * Both arrays start empty, not null; the setters store the given array itself.
     */
    private Drawing[] drawings = {};
    private Ticket[] tickets = {};

    @Override
    public String getName() {

        return "ML";
    }

    @Override
    public String getCode() {

        return "Minilotto";
    }

    @Override
    public String getDescription() {

        return Texts.getText(R.string.minilotto_name);
    }

    @Override
    public PlayType[] getPickRules() {

        // The first entry is the single play. Each VOLLn entry lets n main numbers be picked, and
        // MinilottoBet.expandPlays splits such a play into NORMAL bets.
        return new MinilottoPlayType[] {

            new MinilottoPlayType(null),                // 1 Play
            new MinilottoPlayType("VOLL6"),             // 6 / 5 Numbers
            new MinilottoPlayType("VOLL7"),             // 7 / 5 Numbers
            new MinilottoPlayType("VOLL8"),             // 8 / 5 Numbers
            new MinilottoPlayType("VOLL9"),             // 9 / 5 Numbers
            new MinilottoPlayType("VOLL10"),            // 10 / 5 Numbers
            new MinilottoPlayType("VOLL11"),            // 11 / 5 Numbers
            new MinilottoPlayType("VOLL12")             // 12 / 5 Numbers
        };
    }

    @Override
    public Play createTip(Ticket ticket) {

        return new MinilottoBet(ticket);
    }

    @Override
    public Ticket createTicket() {

        return new MinilottoTicket();
    }

    @Override
    public PlayType createPickRules(String intCode) {

        return new MinilottoPlayType(intCode);
    }

    @Override
    public int getMainNumberMax() {

        return MAIN_MAX;
    }

    @Override
    public int getSecondaryNumberMax() {

        return SECONDARY_MAX;
    }

    @Override
    public boolean allowsDeadlineOverride() {

        return DEADLINE_OVERRIDE;
    }

    @Override
    public void setDrawings(Drawing[] drawings) {

        this.drawings = drawings;
        // Every element must be a MinilottoDrawing; an empty array passes.
        for (Drawing drawing : drawings) {
            if (!isValidDrawing(drawing))
                throw new LotteryException("setDrawings(): Array drawings contains non Minilotto drawing: " + drawing);
        }
    }

    @Override
    public Drawing[] getDrawings() {

        return drawings;
    }

    @Override
    public void setTicketTypes(Ticket[] tickets) {

        this.tickets = tickets;
    }

    @Override
    public Ticket[] getTicketTypes() {

        return tickets;
    }

    @Override
    public DrawingsDownloader getDrawingsLoader() {

        return new MinilottoDataSource(this);
    }

    @Override
    protected LocalTime computeDeadline(LocalDate date) {

        // The date is ignored, so every day has the same deadline taken from settings.
        return LocalTime.of(LotterySettings.getLottolandDeadlineMinilottoHour(), LotterySettings.getLottolandDeadlineMinilottoMin());
    }

    @Override
    public Duration getDrawingAvailableOffset(LocalDate nextDrawingDate) {

        return Duration.ofMinutes(LotterySettings.getMinilottoDrawingAvailableOffset());
    }

    @Override
    public LocalTime getDrawingTime(LocalDate nextDrawingDate) {

        // The setting's hour and minute plus the DST adjustment in minutes that ZoneTimeUtil
        // reports for that date in the drawing time zone; e.g. 21:45 with an adjustment of 60
        // gives 22:45, and LocalTime wraps past midnight.
        return LocalTime.of(LotterySettings.getMinilottoDrawingHour(),
                                LotterySettings.getMinilottoDrawingMin()).plusMinutes((long) ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), nextDrawingDate));
    }

    @Override
    public Duration getPrizesAvailableOffset(LocalDate drawingDate) {

        // Prizes become available at the same offset as the drawing.
        return getDrawingAvailableOffset(drawingDate);
    }

    @Override
    public LocalDateTime getNextDeadline() {

        // A fixed far-future moment that does not depend on getWeekdays or computeDeadline.
        LocalDateTime farFutureDate = LocalDateTime.of(3000, 1, 1, 0, 0);
        return farFutureDate;
    }

    @Override
    public List<PlayResult> getWinningTips(Drawing drawing, Ticket ticket) {

        List<PlayResult> result = new ArrayList<>();
        List<MatchResult> matchResults = getMatchResults(drawing, ticket);

        for (MatchResult matchResult : matchResults) {
            // hits selects the tier and count becomes the multiplier in MinilottoWin; the prize
            // array holds the drawing's three amounts.
            MinilottoWin win = new MinilottoWin(matchResult.tip, getCurrencyCode(), matchResult.hits, matchResult.count, drawing.getPrizes());
            result.add(win);
        }

        return result;
    }

    @Override
    public DayOfWeek[] getWeekdays() {

        // All seven days, which fits computeDeadline accepting any date.
        return new DayOfWeek[] { DayOfWeek.MONDAY,
                                 DayOfWeek.TUESDAY,
                                 DayOfWeek.WEDNESDAY,
                                 DayOfWeek.THURSDAY,
                                 DayOfWeek.FRIDAY,
                                 DayOfWeek.SATURDAY,
                                 DayOfWeek.SUNDAY };
    }

    /**
     * Type check used by setDrawings; the number values are validated when a MinilottoDrawing is
     * parsed.
     */
    public boolean isValidDrawing(Drawing drawing) {

        return drawing instanceof MinilottoDrawing;
    }
}
