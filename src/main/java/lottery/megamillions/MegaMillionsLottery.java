/*
 * Describes this lottery to the app framework: its code, currency, time zone, number ranges,
 * drawing weekdays, deadlines and availability offsets. It also acts as a factory for tickets,
 * plays, pick rules and the drawing loader. Drawings and ticket types are held in arrays that the
 * setters replace. getWinningTips turns the base class's match results into MegaMillionsPrize
 * objects using the drawing's prize table and megaplier. computeDeadline accepts only the two days
 * that getWeekdays lists.
 */
package lottery.megamillions;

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
import app.lottery.filter.DateUtil;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.List;

public class MegaMillionsLottery extends Lottery2
{

    /**
     * These stay empty until setDrawings or setTicketTypes replace them. The getters return these
     * arrays themselves.
     */
    private Drawing[] drawings = new Drawing[0];
    private Ticket[] tickets = new Ticket[0];


    @Override
    public String getCode()
    {
        // The same name MegaMillionsDrawing and MegaMillionsTicket use to look this lottery up in
        // the registry.
        return "Megamillions";
    }

    @Override
    public String getName()
    {
        return "MM";
    }

    @Override
    public String getCurrencyCode()
    {
        return "USD";
    }

    @Override
    public String getCurrencySymbol()
    {
        return Texts.getText(R.string.misc_usd);
    }

    @Override
    public String getDrawingTimeZoneId()
    {
        return "America/New_York";
    }

    @Override
    public Ticket[] getTicketTypes()
    {
        return tickets;
    }

    @Override
    public int getMainNumberMax()
    {
        // Bounds the main numbers of drawings on or after NEW_RULES_DATE, and its old counterpart
        // is getOldMainMax.
        return 70;
    }

    @Override
    public int getSecondaryNumberMax()
    {
        // Bounds the megaball of drawings on or after NEW_RULES_DATE, and its old counterpart is
        // getOldMegaBallMax.
        return 25;
    }

    /**
     * Kept beside the current maxima (70 and 25) for range checks on drawings whose currentFormat flag
     * selects the other pair.
     */
    public int getOldMainMax()
    {
        return 75;
    }

    /**
     * Megaball bound for drawings before NEW_RULES_DATE, paired with getOldMainMax.
     */
    public int getOldMegaBallMax()
    {
        return 15;
    }

    @Override
    public String getDescription()
    {
        return Texts.getText(R.string.megamillions_name);
    }

    /**
     * The deadline hour and minute come from LotterySettings separately for Saturday and
     * Wednesday. Any other day throws LotteryException, so callers must pass a date that falls on
     * one of the days in getWeekdays.
     */
    @Override
    protected LocalTime computeDeadline(LocalDate drawingDate2)
    {
        LocalTime deadline;
        if (DateUtil.isSaturday(drawingDate2))
        {
            deadline = LocalTime.of(LotterySettings.getLottolandDeadlineMegamillionsSatHour(), LotterySettings.getLottolandDeadlineMegamillionsSatMin());
        }
        else if (DateUtil.isWednesday(drawingDate2))
        {
            deadline = LocalTime.of(LotterySettings.getLottolandDeadlineMegamillionsWedHour(), LotterySettings.getLottolandDeadlineMegamillionsWedMin());
        }
        else
        {
            throw new LotteryException(drawingDate2.getDayOfWeek() + " is not a drawing weekday for this lottery.");
        }
        return deadline;
    }

    @Override
    public DayOfWeek[] getWeekdays()
    {
        // A new array on each call, listing the same two days that computeDeadline accepts.
        return new DayOfWeek[]{DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY};
    }

    @Override
    public Drawing[] getDrawings()
    {
        return drawings;
    }

    @Override
    public DrawingsDownloader getDrawingsLoader()
    {
        return new MegaMillionsDrawingLoader(this);
    }

    /**
     * Every element must be a MegaMillionsDrawing, which the cast in getWinningTips depends on. A
     * null element fails the instanceof test and throws.
     */
    @Override
    public void setDrawings(Drawing[] d)
    {
        this.drawings = d;
        for (Drawing i : d)
        {
            if (!isMegaMillionsDrawing(i))
            {
                throw new LotteryException("setDrawings(): Array drawings contains non Megamillions drawing: " + i);
            }
        }
    }

    public boolean isMegaMillionsDrawing(Drawing drawing)
    {
        return drawing instanceof MegaMillionsDrawing;
    }

    @Override
    public void setTicketTypes(Ticket[] t)
    {
        this.tickets = t;
    }

    @Override
    public Duration getDrawingAvailableOffset(LocalDate date)
    {
        // The offset does not depend on date; it is a minute count read from LotterySettings.
        return Duration.ofMinutes(LotterySettings.getMegamillionsDrawingAvailableOffset());
    }

    /**
     * Returns the same value as getDrawingAvailableOffset for every date.
     */
    @Override
    public Duration getPrizesAvailableOffset(LocalDate covDate)
    {
        return getDrawingAvailableOffset(covDate);
    }

    @Override
    public LocalTime getDrawingTime(LocalDate covDate)
    {
        // drawing time shifted by the time zone's adjustment for that date
        return LocalTime.of(LotterySettings.getMegamillionsDrawingHour(), LotterySettings.getMegamillionsDrawingMin())
                .plusMinutes((long) ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), covDate));
    }

    @Override
    public Ticket createTicket()
    {
        return new MegaMillionsTicket();
    }

    @Override
    public Play createTip(Ticket toMyTicket)
    {
        return new MegaMillionsPlay(toMyTicket);
    }

    @Override
    public PlayType createPickRules(String name)
    {
        return new MegaMillionsPlayType(name);
    }

    /**
     * Sixteen rules: the first has a null name, and the other fifteen are named VOLL6_1 through
     * VOLL20_1, all with the same 5-plus-1 pools.
     */
    @Override
    public PlayType[] getPickRules()
    {
        return new MegaMillionsPlayType[]{new MegaMillionsPlayType(null), new MegaMillionsPlayType("VOLL6_1"), new MegaMillionsPlayType("VOLL7_1"), new MegaMillionsPlayType("VOLL8_1"),
                new MegaMillionsPlayType("VOLL9_1"), new MegaMillionsPlayType("VOLL10_1"), new MegaMillionsPlayType("VOLL11_1"), new MegaMillionsPlayType("VOLL12_1"),
                new MegaMillionsPlayType("VOLL13_1"), new MegaMillionsPlayType("VOLL14_1"), new MegaMillionsPlayType("VOLL15_1"), new MegaMillionsPlayType("VOLL16_1"),
                new MegaMillionsPlayType("VOLL17_1"), new MegaMillionsPlayType("VOLL18_1"), new MegaMillionsPlayType("VOLL19_1"), new MegaMillionsPlayType("VOLL20_1")};
    }

    /**
     * Each MatchResult becomes one prize. The cast to MegaMillionsDrawing is valid for drawings
     * accepted by setDrawings, and match.count is passed as the weight that multiplies the prize.
     */
    @Override
    public List<PlayResult> getWinningTips(Drawing other, Ticket toTicket)
    {
        List<PlayResult> result = new ArrayList<>();
        for (MatchResult match : getMatchResults(other, toTicket))
        {
            PlayResult prize = new MegaMillionsPrize(match.tip, getCurrencyCode(), match.hits, match.bonusHits, match.count, other.getPrizes(), ((MegaMillionsDrawing) other).getMegaplier());
            result.add(prize);
        }
        return result;
    }
}
