/*
 * Defines the Keno game rules for the shared lottery framework: main numbers up to 70, daily
 * drawings, drawing and deadline times from LotterySettings, and factories for Keno tickets, plays
 * and play types. It holds the drawings and ticket types set by callers. A ticket is evaluated
 * against a drawing in two independent parts: the Plus 5 end-digit match and the main-number hits.
 * getMatchCount is the helper that turns two five-digit strings into a Plus 5 win class.
 */
package app.keno;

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

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public class KenoGame extends Lottery2
{
	/**
	 * Both arrays start empty, so the getters never return null before setDrawings or
	 * setTicketTypes is called.
	 */
	private Drawing[] drawings = {};
	private Ticket[] tickets = {};

	@Override
	public Ticket[] getTicketTypes()
	{
		return tickets;
	}

	@Override
	protected LocalTime computeDeadline(LocalDate date)
	{
		return LocalTime.of(LotterySettings.getLottolandDeadlineKenoHour(), LotterySettings.getLottolandDeadlineKenoMin());
	}

	@Override
	public List<PlayResult> getWinningTips(Drawing drawing, Ticket ticket)
	{
		KenoDrawing kenoDrawing = (KenoDrawing)drawing;
		KenoTicket kenoTicket = (KenoTicket)ticket;
		List<PlayResult> result = new ArrayList<>();

		// Only tickets with a number of 0 or more take part in the Plus 5 check.
		if (ticket.getTicketNo() > -1)
		{
			String plus5String = kenoTicket.formatTicketNo();
			int numbersMatched = KenoGame.getMatchCount(plus5String, kenoDrawing.getPlus5Text());

			// A result of 0 means no end digit matched. Any value from 1 to 5 is the win class
			// passed to KenoPlus5Prize.
			if (numbersMatched > 0)
				result.add(new KenoPlus5Prize(getCurrencyCode(), numbersMatched, ticket));
		}

		// Main-number hits come from the inherited getMatchResults. Each result becomes a KenoWin
		// priced from the drawing's 36 prize slots.
		for (MatchResult mr : getMatchResults(drawing, ticket))
			result.add(new KenoWin(mr.tip, getCurrencyCode(), mr.hits, mr.bonusHits, mr.count, drawing.getPrizes()));

		return result;
	}

	@Override
	public Duration getDrawingAvailableOffset(LocalDate date)
	{
		return Duration.ofMinutes(LotterySettings.getKenoDrawingAvailableOffset());
	}

	@Override
	public LocalDateTime getNextDeadline()
	{
		return LocalDateTime.of(3000, 1, 1, 0, 0);
	}

	@Override
	public LocalTime getDrawingTime(LocalDate date)
	{
		LocalTime drawingTime = LocalTime.of(LotterySettings.getKenoDrawingHour(), LotterySettings.getKenoDrawingMin());
		// The base time from settings is shifted by the daylight-saving adjustment, in minutes,
		// for the drawing's zone on that date.
		int dstShift = ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), date);
		return drawingTime.plusMinutes(dstShift);
	}

	@Override
	public Duration getPrizesAvailableOffset(LocalDate date)
	{
		// Prizes become available at the same offset as the drawing itself.
		return getDrawingAvailableOffset(date);
	}

	@Override
	public DayOfWeek[] getWeekdays() {
		// Keno draws on every day of the week.
		return new DayOfWeek[] { DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY,
				DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY };
	}

	@Override
	public Drawing[] getDrawings()
	{
		return drawings;
	}

	@Override
	public DrawingsDownloader getDrawingsLoader()
	{
		return new KenoDrawingLoader(this);
	}

	@Override
	public String getDescription()
	{
		return Texts.getText(R.string.keno_name);
	}

	@Override
	public String getName()
	{
		return "GK";
	}

	@Override
	public PlayType[] getPickRules()
	{
		return new KenoNormalPlay[] { new KenoNormalPlay(null) };
	}

	public boolean isKenoDrawing(Drawing drawing)
	{
		return (drawing instanceof KenoDrawing);
	}

	@Override
	public void setDrawings(Drawing[] drawings)
	{
		this.drawings = drawings;
		// Every element must be a KenoDrawing because getWinningTips casts without checking.
		for (Drawing d : drawings)
			if (!isKenoDrawing(d))
				throw new LotteryException("setDrawings(): Array drawings contains non Keno drawing: " + d);
	}

	@Override
	public void setTicketTypes(Ticket[] tickets)
	{
		this.tickets = tickets;
	}

	@Override
	public Ticket createTicket()
	{
		return new KenoTicket();
	}

	@Override
	public Play createTip(Ticket ticket)
	{
		return new KenoPlay(ticket);
	}

	@Override
	public PlayType createPickRules(String playSelectionString)
	{
		return new KenoNormalPlay(playSelectionString);
	}

	// Counts the matching end digits from the right; returns 6 minus that count, or 0 if none match
	public static int getMatchCount(String ticketNo, String plus5)
	{
		if (ticketNo.length() != 5 || plus5.length() != 5)
			throw new IllegalArgumentException("Argument ticketNo = \"" + ticketNo + "\" or plus5 = \"" + plus5 + "\" invalid.");

		// Example: ticket "12345" against "00345" matches at positions 4, 3 and 2, then position 1
		// differs. The count drops from 6 to 3, so the win class is 3. A full match gives 1, which
		// KenoPlus5Prize treats as the jackpot.
		int count = 6;
		for (int i = 4; i >= 0; i--)
		{
			if (ticketNo.charAt(i) != plus5.charAt(i))
				break;
			--count;
		}
		// If no digit matches, count stays at 6 and is mapped to 0 for no win.
		if (count == 6)
			count = 0;

		return count;
	}

	@Override
	public int getMainNumberMax()
	{
		// This is the highest main number. KenoDrawing rejects any drawn number above its
		// lottery's maximum.
		return 70;
	}

	@Override
	public int getSecondaryNumberMax()
	{
		return 0;
	}

	@Override
	public int getPicksPerTip()
	{
		return 5;
	}

	@Override
	public String getCode()
	{
		return "Keno";
	}

	@Override
	public boolean allowsDeadlineOverride()
	{
		return true;
	}
}
