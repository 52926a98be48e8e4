/*
 * Defines the Cash4life game: its number ranges, daily schedule, timing settings, and the
 * factories for its tickets, plays and play types. Drawings and ticket types are held in arrays
 * that start empty and are replaced whole by the setters. getWinningTips turns each match result
 * from getMatchResults into a Cash4lifePrize priced from the drawing's prize array.
 * getDrawingsLoader supplies a Cash4lifeDrawingSource bound to this instance.
 */
package app.games.cash4life;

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
import org.threeten.bp.LocalTime;

public class Cash4lifeGame extends Lottery2{

	/**
	 * Starts empty so that getDrawings returns an array even before setDrawings runs.
	 */
	private Drawing[] drawings = new Drawing[0];
	private Ticket[] ticketTypes = new Ticket[0];

	@Override
	public Ticket[] getTicketTypes() {
		return ticketTypes;
	}

	@Override
	protected LocalTime computeDeadline(LocalDate drawingDate) {
		// Gives the same deadline time for every date; drawingDate is not used.
		return LocalTime.of(
				LotterySettings.getLottolandDeadlineCash4lifeHour(), 
				LotterySettings.getLottolandDeadlineCash4lifeMin());
	}

	@Override
	public List<PlayResult> getWinningTips(Drawing aDrawing, Ticket aTicket) {
		List<PlayResult> list = new ArrayList<PlayResult>();
		for (Lottery2.MatchResult info : getMatchResults(aDrawing, aTicket)) {
			// info.count is passed through so that the prize is multiplied by how often that hit
			// combination occurs.
			list.add(new Cash4lifePrize(info.tip, getCurrencyCode(), info.hits, info.bonusHits, info.count, aDrawing.getPrizes()));
		}
		return list;
	}

	@Override
	public Duration getDrawingAvailableOffset(LocalDate reference) {
		return Duration.ofMinutes(
				LotterySettings.getCash4lifeDrawingAvailableOffset());
	}

	@Override
	public LocalTime getDrawingTime(LocalDate reference) {
		// Example: a configured 22:59 with a DST adjustment of 60 minutes yields 23:59;
		// LocalTime.plusMinutes wraps past midnight.
		return LocalTime.of(
				LotterySettings.getCash4lifeDrawingHour(), 
				LotterySettings.getCash4lifeDrawingMin()).plusMinutes(
						(long)ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), reference));
	}

	@Override
	public String getCurrencySymbol() {
		return Texts.getText(R.string.misc_euro);
	}

	@Override
	public Duration getPrizesAvailableOffset(LocalDate reference) {
		// Prizes count as available at the same offset as the drawing.
		return getDrawingAvailableOffset(reference);
	}

	@Override
	public DayOfWeek[] getWeekdays() {
		return new DayOfWeek[] {
				DayOfWeek.MONDAY,
				DayOfWeek.TUESDAY,
				DayOfWeek.WEDNESDAY,
				DayOfWeek.THURSDAY,
				DayOfWeek.FRIDAY,
				DayOfWeek.SATURDAY,
				DayOfWeek.SUNDAY
		};
	}

	@Override
	public Drawing[] getDrawings() {
		return drawings;
	}

	@Override
	public DrawingsDownloader getDrawingsLoader() {
		return new Cash4lifeDrawingSource(this);
	}

	@Override
	public String getDescription() {
		return Texts.getText(R.string.cash4life_name);
	}

	@Override
	public PlayType[] getPickRules() {
		// Every entry gets the pools of five main numbers and one cash ball from
		// Cash4lifePlayType; only the name differs.
		return new Cash4lifePlayType[] {
				new Cash4lifePlayType(null),
				new Cash4lifePlayType("VOLL6_1"),
				new Cash4lifePlayType("VOLL7_1"),
				new Cash4lifePlayType("VOLL8_1"),
				new Cash4lifePlayType("VOLL9_1"),
				new Cash4lifePlayType("VOLL10_1"),
				new Cash4lifePlayType("VOLL11_1"),
				new Cash4lifePlayType("VOLL12_1"),
				new Cash4lifePlayType("VOLL13_1"),
				new Cash4lifePlayType("VOLL14_1"),
				new Cash4lifePlayType("VOLL15_1"),
		};
	}

	public boolean isCash4lifeDrawing(Drawing drawing) {
		return (drawing instanceof Cash4lifeDrawing);
	}

	@Override
	public void setDrawings(Drawing[] aDrawings) {
		drawings = aDrawings;
		// Make sure we can handle the array
		for (Drawing drawing : aDrawings) {
			if (!isCash4lifeDrawing(drawing)) {
				throw new LotteryException("setDrawings(): Array drawings contains non Cash4life drawing: "+drawing);
			}
		}
	}

	@Override
	public void setTicketTypes(Ticket[] aStandardTypes) {
		ticketTypes = aStandardTypes;
	}

	@Override
	public Ticket createTicket() {
		return new Cash4lifeTicket();
	}

	@Override
	public Play createTip(Ticket ticket) {
		return new Cash4lifePlay(ticket);
	}

	@Override
	public PlayType createPickRules(String aName) {
		return new Cash4lifePlayType(aName);
	}

	@Override
	public int getMainNumberMax() {
		// These upper bounds drive Cash4lifeDrawing's range checks: main numbers 1..60 and cash
		// ball 1..4.
		return 60;
	}

	@Override
	public int getSecondaryNumberMax() {
		return 4;
	}

	@Override
	public boolean allowsDeadlineOverride() {
		return true;
	}

	@Override
	public String getName() {
		return "CL";
	}

	@Override
	public String getAlternateCode() {
		return "Cash4life";
	}
	
	@Override
	public String getCurrencyCode() {
		return "EUR";
	}
	
	@Override
	public String getDrawingTimeZoneId() {
		return "America/New_York";
	}

	@Override
	public String getCode() {
		// Matches the name that Cash4lifeDrawing and Cash4lifeTicket pass to
		// getLotteryByInternalName.
		return "Cash4lifeDaily";
	}
}
