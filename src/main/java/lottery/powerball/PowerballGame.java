/*
 * Configures the twice-weekly game with five main numbers plus one Powerball, USD prices and
 * drawing times in the America/New_York zone. It lists play types, creates the bet, ticket, play
 * type and downloader objects, and holds drawings and ticket types in two arrays that start empty.
 * Deadlines exist only for Sunday and Thursday dates, which matches getWeekdays. getWinningTips
 * prices each match reported by the base class using the drawing's prizes and Power Play value.
 */
package lottery.powerball;

import de.callavan.lotto.R;

import app.lottery.filter.Drawing;
import app.lottery.filter.DateUtil;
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

import java.util.ArrayList;
import java.util.List;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

public class PowerballGame extends Lottery2 {

    /**
     * Max main and secondary numbers of current drawing format.
     */
    private static final int MAIN_MAX                                   = 69;      // Class 1
    private static final int SECONDARY_MAX                              = 26;      // Class 2

    /**
     * Max main and secondary numbers of legacy drawing format.
     */
    private static final int LEGACY_MAIN_MAX                            = 59;      // Class 1
    /**
     * PowerballDrawing reads the legacy limits through getLegacyMainMax and getLegacyPowerMax for
     * dates before its format change.
     */
    private static final int LEGACY_POWERBALL_MAX                       = 35;      // Class 2

    /**
     * Both arrays start empty and are replaced, not copied, by the setters.
     */
    private Drawing[] drawings = {};
    private Ticket[] tickets = {};

    @Override
    public String getName() {

        return "PB";
    }

    @Override
    public String getCode() {

        return "Powerball";
    }

    @Override
    public String getCurrencyCode() {

        return "USD";
    }

    @Override
    public String getDrawingTimeZoneId() {

        // getDrawingTime uses this zone for its DST adjustment.
        return "America/New_York";
    }

    @Override
    public String getCurrencySymbol() {

        return Texts.getText(R.string.misc_usd);
    }

    @Override
    public String getDescription() {

        return Texts.getText(R.string.powerball_name);
    }

    @Override
    public PlayType[] getPickRules() {

        // After the single play, each VOLLn_1 type lets n main numbers with one Powerball be
        // picked, for n from 6 to 20.
        return new PowerballPlayType[] {

            new PowerballPlayType(null),                // 1 Play
            new PowerballPlayType("VOLL6_1"),           // 6 / 1 Number
            new PowerballPlayType("VOLL7_1"),           // 7 / 1 Number
            new PowerballPlayType("VOLL8_1"),           // 8 / 1 Number
            new PowerballPlayType("VOLL9_1"),           // 9 / 1 Number
            new PowerballPlayType("VOLL10_1"),          // 10 / 1 Number
            new PowerballPlayType("VOLL11_1"),          // 11 / 1 Number
            new PowerballPlayType("VOLL12_1"),          // 12 / 1 Number
            new PowerballPlayType("VOLL13_1"),          // 13 / 1 Number
            new PowerballPlayType("VOLL14_1"),          // 14 / 1 Number
            new PowerballPlayType("VOLL15_1"),          // 15 / 1 Number
            new PowerballPlayType("VOLL16_1"),          // 16 / 1 Number
            new PowerballPlayType("VOLL17_1"),          // 17 / 1 Number
            new PowerballPlayType("VOLL18_1"),          // 18 / 1 Number
            new PowerballPlayType("VOLL19_1"),          // 19 / 1 Number
            new PowerballPlayType("VOLL20_1")           // 20 / 1 Number
        };
    }

    @Override
    public Play createTip(Ticket ticket) {

        return new PowerballBet(ticket);
    }

    @Override
    public Ticket createTicket() {

        // PowerballBet's constructor accepts only this ticket type.
        return new PowerballDrawings();
    }

    @Override
    public PlayType createPickRules(String intCode) {

        return new PowerballPlayType(intCode);
    }

    @Override
    public int getMainNumberMax() {

        return MAIN_MAX;
    }

    @Override
    public int getSecondaryNumberMax() {

        return SECONDARY_MAX;
    }

    public int getLegacyMainMax() {

        return LEGACY_MAIN_MAX;
    }

    public int getLegacyPowerMax() {

        return LEGACY_POWERBALL_MAX;
    }

    @Override
    public void setDrawings(Drawing[] drawings) {

        this.drawings = drawings;
        // Every element must be a PowerballDrawing, which the cast in getWinningTips relies on.
        for (Drawing drawing : drawings) {
            if (!isValidDrawing(drawing))
                throw new LotteryException("setDrawings(): Array drawings contains non Powerball drawing: " + drawing);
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

        return new PowerballSource(this);
    }

    @Override
    protected LocalTime computeDeadline(LocalDate drawingDate) {

        // Only Sunday and Thursday have deadline settings; any other date throws a
        // LotteryException, so callers should pass dates from getWeekdays.
        if (DateUtil.isSunday(drawingDate)) {

            return LocalTime.of(LotterySettings.getLottolandDeadlinePowerballSunHour(),
                                    LotterySettings.getLottolandDeadlinePowerballSunMin());
        }
        else if (DateUtil.isThursday(drawingDate)) {

            return LocalTime.of(LotterySettings.getLottolandDeadlinePowerballThuHour(),
                                    LotterySettings.getLottolandDeadlinePowerballThuMin());
        }
        else {

            throw new LotteryException(drawingDate.getDayOfWeek() + " is not a drawing weekday for this lottery.");
        }
    }

    @Override
    public Duration getDrawingAvailableOffset(LocalDate nextDrawingDate) {

        return Duration.ofMinutes(LotterySettings.getPowerballDrawingAvailableOffset());
    }

    @Override
    public LocalTime getDrawingTime(LocalDate nextDrawingDate) {

        // The setting's time plus the DST adjustment in minutes for that date in the drawing zone;
        // LocalTime wraps past midnight.
        return LocalTime.of(LotterySettings.getPowerballDrawingHour(),
                                    LotterySettings.getPowerballDrawingMin()).plusMinutes((long) ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), nextDrawingDate));
    }

    @Override
    public Duration getPrizesAvailableOffset(LocalDate drawingDate) {

        // Prizes become available at the same offset as the drawing.
        return getDrawingAvailableOffset(drawingDate);
    }

    @Override
    public List<PlayResult> getWinningTips(Drawing drawing, Ticket ticket) {

        List<PlayResult> result = new ArrayList<>();
        List<MatchResult> matchResults = getMatchResults(drawing, ticket);

        for (MatchResult matchResult : matchResults) {
            // The cast needs a PowerballDrawing or it throws ClassCastException; setDrawings
            // enforces that type for stored drawings. Bonus hits and the Power Play value go to
            // PowerballPrize together with hits and count.
            PowerballPrize win = new PowerballPrize(matchResult.tip, getCurrencyCode(), matchResult.hits, matchResult.bonusHits, matchResult.count, drawing.getPrizes(), ((PowerballDrawing)drawing).getPowerPlay());
            result.add(win);
        }

        return result;
    }

    @Override
    public DayOfWeek[] getWeekdays() {

        // Must match computeDeadline, which throws for any other day.
        return new DayOfWeek[] { DayOfWeek.THURSDAY,
                                 DayOfWeek.SUNDAY };
    }

    public boolean isValidDrawing(Drawing drawing) {

        // Type check only; number ranges are enforced when a PowerballDrawing is parsed.
        return drawing instanceof PowerballDrawing;
    }
}
