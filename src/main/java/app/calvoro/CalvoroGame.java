/*
 * Describes the Calvoro lottery to the shared lottery framework: its weekday, drawing and deadline
 * times, number limits and pick rules. It also provides the factories for tickets, plays, pick
 * rules and the drawing loader. Drawings and ticket types live in arrays that start empty and are
 * replaced through their setters; setDrawings accepts only CalvoroDrawing elements. Winning plays
 * come from the inherited match results and are priced as CalvoroWin objects against the drawing's
 * prize table. Times are read from LotterySettings on each call, not stored.
 */
package app.calvoro;

import de.callavan.lotto.R;

import app.lottery.filter.Drawing;
import app.lottery.filter.DrawingsDownloader;
import app.lottery.filter.LotteryException;
import app.lottery.filter.Lottery2;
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

/**
 * Calvoro lottery with five main numbers from 1 to 50 and two numbers from 1 to 10, drawn on
 * Fridays.
 */
public class CalvoroGame extends Lottery2 {
	
	/**
	 * Starts as an empty array, so getDrawings never returns null before setDrawings runs.
	 */
	private Drawing[] drawings = new Drawing[0];

	private Ticket[] tickets = new Ticket[0];
	
	@Override
	public Ticket[] getTicketTypes() {
		// Returns the stored array itself, as set by setTicketTypes.
		return tickets;
	}

	@Override
	protected LocalTime computeDeadline(LocalDate date) {
		// Every date gets the same deadline, built from the settings hour and minute.
		return LocalTime.of(LotterySettings.getLottolandDeadlineCalvoroHour(), LotterySettings.getLottolandDeadlineCalvoroMin());
	}

	@Override
	public List<PlayResult> getWinningTips(Drawing drawing, Ticket tip) {
		// One CalvoroWin per match result, each priced against this drawing's prize table.
		List<PlayResult> ret = new ArrayList<PlayResult>();
		for (MatchResult res: getMatchResults(drawing, tip)) {
			ret.add(new CalvoroWin(res.tip, getCurrencyCode(), res.hits, res.bonusHits, res.count, drawing.getPrizes()));
		}
		return ret;
	}

    @Override
    public Duration getDrawingAvailableOffset(LocalDate date) {
        return Duration.ofMinutes(LotterySettings.getCalvoroDrawingAvailableOffset());
    }

    @Override
    public LocalTime getDrawingTime(LocalDate date) {
        // Starts from the settings hour and minute. It adds the daylight-saving adjustment, in
        // minutes, that ZoneTimeUtil gives for the drawing's time zone on that date. For example,
        // 20:00 with an adjustment of 60 gives 21:00.
        return LocalTime.of(LotterySettings.getCalvoroDrawingHour(), LotterySettings.getCalvoroDrawingMin()).plusMinutes(ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), date));

    }

    @Override
    public Duration getPrizesAvailableOffset(LocalDate date) {
        // Uses the same offset as getDrawingAvailableOffset.
        return getDrawingAvailableOffset(date);
    }

    @Override
    public DayOfWeek[] getWeekdays() {
        return new DayOfWeek[]{DayOfWeek.FRIDAY};
    }

    @Override
    public Drawing[] getDrawings() {
		return this.drawings;
	}

	@Override
	public DrawingsDownloader getDrawingsLoader()
	{
		// A new loader bound to this lottery is created on each call.
		return new CalvoroLoader(this);
	}



	@Override
	public String getDescription() {
		return Texts.getText(R.string.calvoro_name);
	}



	@Override
	public PlayType[] getPickRules() {
		// The first rule is built with a null code, not the "NORMAL" code of the no-argument
		// constructor; the others keep their codes as written. A fresh array is built on each
		// call.
		return new CalvoroPlayType[] { 
				new CalvoroPlayType(null),
				new CalvoroPlayType("VOLL5_3"),
				new CalvoroPlayType("VOLL5_4"),
				new CalvoroPlayType("VOLL5_5"),
				new CalvoroPlayType("VOLL5_6"),
				new CalvoroPlayType("VOLL5_7"),
				new CalvoroPlayType("VOLL5_8"),
				new CalvoroPlayType("VOLL6_2"),
				new CalvoroPlayType("VOLL6_3"),
				new CalvoroPlayType("VOLL6_4"),
				new CalvoroPlayType("VOLL6_5"),
				new CalvoroPlayType("VOLL6_6"),
				new CalvoroPlayType("VOLL6_7"),
				new CalvoroPlayType("VOLL6_8"),
				new CalvoroPlayType("VOLL7_2"),
				new CalvoroPlayType("VOLL7_3"),
				new CalvoroPlayType("VOLL7_4"),
				new CalvoroPlayType("VOLL7_5"),
				new CalvoroPlayType("VOLL7_6"),
				new CalvoroPlayType("VOLL7_7"),
				new CalvoroPlayType("VOLL7_8"),
				new CalvoroPlayType("VOLL8_2"),
				new CalvoroPlayType("VOLL8_3"),
				new CalvoroPlayType("VOLL8_4"),
				new CalvoroPlayType("VOLL8_5"),
				new CalvoroPlayType("VOLL8_6"),
				new CalvoroPlayType("VOLL8_7"),
				new CalvoroPlayType("VOLL8_8"),
				new CalvoroPlayType("VOLL9_2"),
				new CalvoroPlayType("VOLL9_3"),
				new CalvoroPlayType("VOLL9_4"),
				new CalvoroPlayType("VOLL9_5"),
				new CalvoroPlayType("VOLL9_6"),
				new CalvoroPlayType("VOLL9_7"),
				new CalvoroPlayType("VOLL9_8"),
				new CalvoroPlayType("VOLL10_2"),
				new CalvoroPlayType("VOLL10_3"),
				new CalvoroPlayType("VOLL10_4"),
				new CalvoroPlayType("VOLL10_5"),
				new CalvoroPlayType("VOLL10_6"),
				new CalvoroPlayType("VOLL11_2"),
				new CalvoroPlayType("VOLL11_3"),
				new CalvoroPlayType("VOLL11_4"),
				new CalvoroPlayType("VOLL11_5"),
				new CalvoroPlayType("VOLL12_2"),
				new CalvoroPlayType("VOLL12_3"),
				new CalvoroPlayType("VOLL12_4"),
				new CalvoroPlayType("VOLL13_2"),
				new CalvoroPlayType("VOLL13_3"),
				new CalvoroPlayType("VOLL14_2"),
				new CalvoroPlayType("VOLL15_2"),
				new CalvoroPlayType("VOLL16_2")};
	}

    public boolean isCalvoroDrawing(Drawing drawing) {
        // Also false for null, so a null element makes setDrawings throw as well.
        return drawing instanceof CalvoroDrawing;
    }

    @Override
    public void setDrawings(Drawing[] drawings) {
        this.drawings = drawings;
        // Every element must be a CalvoroDrawing. The first one that is not throws
        // LotteryException.
        for (Drawing drawing : drawings) {
            if (!isCalvoroDrawing(drawing)) {
                throw new LotteryException("setDrawings(): Array drawings contains non Calvoro drawing: " + drawing);
            }
        }
    }

    @Override
    public void setTicketTypes(Ticket[] tickets) {
        this.tickets = tickets;
    }

    @Override
    public Ticket createTicket() {
        return new CalvoroTicket();
    }

    /**
     * Each factory returns a new Calvoro object. CalvoroPlay rejects tickets that are not
     * CalvoroTicket, so createTip expects a ticket from createTicket.
     */
    @Override
    public Play createTip(Ticket ticket) {
        return new CalvoroPlay(ticket);
    }

    @Override
    public PlayType createPickRules(String typeCode) {
        // Any code is accepted here; CalvoroPlayType reports the same pools whatever the code.
        return new CalvoroPlayType(typeCode);
    }

	@Override
	public int getMainNumberMax() {
		// CalvoroDrawing rejects main numbers outside 1 to this value.
		return 50;
	}


	@Override
	public int getSecondaryNumberMax() {
		// CalvoroDrawing rejects secondary numbers outside 1 to this value.
		return 10;
	}

	


	@Override
	public String getName() {
		return "EJ";
	}

	@Override
	public String getCode() {
		return "Calvoro";
	}

}
