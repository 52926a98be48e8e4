package app.keno;

import app.lottery.main.filter.Drawing;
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
import app.resources2.StringRes;

import java.util.ArrayList;
import java.util.List;

import f.a.a.b_2;
import f.a.a.c_2;
import f.a.a.e_2;
import f.a.a.f_2;
import f.a.a.g;

public class KenoGame extends Lottery2
{
	private Drawing[] drawings = {};
	private Ticket[] tickets = {};

	@Override
	public Ticket[] getTicketTypes()
	{
		return tickets;
	}

	@Override
	protected g computeDeadline(e_2 date)
	{
		return g.a(LotterySettings.getLottolandDeadlineKenoHour(), LotterySettings.getLottolandDeadlineKenoMin());
	}

	@Override
	public List<PlayResult> getWinningTips(Drawing drawing, Ticket ticket)
	{
		KenoDrawing kenoDrawing = (KenoDrawing)drawing;
		KenoTicket kenoTicket = (KenoTicket)ticket;
		List<PlayResult> result = new ArrayList<>();

		if (ticket.getTicketNo() > -1)
		{
			String plus5String = kenoTicket.findParticipationWithWeeks();
			int numbersMatched = KenoGame.getMatchCount(plus5String, kenoDrawing.getPlus5Text());

			if (numbersMatched > 0)
				result.add(new KenoPlus5Prize(getCurrencyCode(), numbersMatched, ticket));
		}

		for (MatchResult mr : getMatchResults(drawing, ticket))
			result.add(new KenoWin(mr.tip, getCurrencyCode(), mr.hits, mr.bonusHits, mr.count, drawing.getPrizes()));

		return result;
	}

	@Override
	public c_2 getDrawingInfo(e_2 date)
	{
		return c_2.a(LotterySettings.getKenoDrawingAvailableOffset());
	}

	@Override
	public f_2 getNextDeadline()
	{
		return f_2.a(3000, 1, 1, 0, 0);
	}

	@Override
	public g getDrawingDeadline(e_2 date)
	{
		g deadline = g.a(LotterySettings.getKenoDrawingHour(), LotterySettings.getKenoDrawingMin());
		int dstShift = ZoneTimeUtil.getDstAdjustment(getSecondaryCode(), date);
		return deadline.c(dstShift);
	}

	@Override
	public c_2 getResultInfo(e_2 date)
	{
		return getDrawingInfo(date);
	}

	@Override
	public b_2[] getWeekdays() {
		return new b_2[] { b_2.MONDAY, b_2.TUESDAY, b_2.WEDNESDAY, b_2.THURSDAY,
				b_2.FRIDAY, b_2.SATURDAY, b_2.SUNDAY };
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
		return Texts.getText(StringRes.keno_name);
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
	public void setDrawings2(Drawing[] drawings)
	{
		this.drawings = drawings;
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

		int count = 6;
		for (int i = 4; i >= 0; i--)
		{
			if (ticketNo.charAt(i) != plus5.charAt(i))
				break;
			--count;
		}
		if (count == 6)
			count = 0;

		return count;
	}

	@Override
	public int getMainNumberMax()
	{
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
