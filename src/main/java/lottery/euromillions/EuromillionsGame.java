/*
 * Describes the Euromillions game to the surrounding lottery framework. It sets the draw days to
 * Tuesday and Friday and the number maxima to 50 and 12, and it reads deadline and draw times from
 * LotterySettings. It owns the loaded drawings and ticket types, and it creates this game's
 * tickets, plays, play types and drawing loader. getWinningTips turns the framework's match
 * results into EuromillionsPrize objects, priced from the drawing's prize table.
 */
package lottery.euromillions;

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

public class EuromillionsGame extends Lottery2 {
	
	public final static LocalDate startDate = LocalDate.of(2016, 9, 26);
	
	/**
	 * Starts as an empty array rather than null, so getDrawings can be iterated before
	 * setDrawings is called.
	 */
	private Drawing[] drawings = new Drawing[0];
	
	/**
	 * Empty until setTicketTypes is called; getTicketTypes returns this same array object.
	 */
	private Ticket[] tickets = new Ticket[0];
	@Override
	public Ticket[] getTicketTypes() {return tickets;}
	
	/**
	 * The date is ignored, so every draw day gets the same deadline hour and minute from
	 * LotterySettings.
	 */
	@Override
	protected LocalTime computeDeadline(final LocalDate date) {
		return LocalTime.of(LotterySettings.getLottolandDeadlineEuromillionsHour(), LotterySettings.getLottolandDeadlineEuromillionsMin());
	}
	
	@Override
	public List<PlayResult> getWinningTips(final Drawing drawing, final Ticket ticket) {
		final List<PlayResult> winningTips = new ArrayList<>();
		// One prize object per match result, with the drawing's full prize array passed so
		// EuromillionsPrize can pick its tier's entry. count is passed on and multiplies the
		// payout.
		for (final MatchResult matchResult : getMatchResults(drawing, ticket)) {
			winningTips.add(new EuromillionsPrize(matchResult.tip, getCurrencyCode(), matchResult.hits, matchResult.bonusHits, matchResult.count, drawing.getPrizes()));
		}
		return winningTips;
	}
	
	@Override
	public Duration getDrawingAvailableOffset(final LocalDate tipDate) {
		return Duration.ofMinutes(LotterySettings.getEuromillionsDrawingAvailableOffset());
	}
	
	/**
	 * The base time from LotterySettings is shifted by the minutes ZoneTimeUtil.getDstAdjustment
	 * returns for the drawing's zone and date.
	 */
	@Override
	public LocalTime getDrawingTime(final LocalDate drawingDate) {
		return LocalTime.of(LotterySettings.getEuromillionsDrawingHour(), LotterySettings.getEuromillionsDrawingMin()).plusMinutes(ZoneTimeUtil.getDstAdjustment(getDrawingTimeZoneId(), drawingDate));
	}
	
	/**
	 * Prizes are treated as available at the same offset as the drawing result.
	 */
	@Override
	public Duration getPrizesAvailableOffset(final LocalDate drawingDate) {
		return getDrawingAvailableOffset(drawingDate);
	}
	
	@Override
	public DayOfWeek[] getWeekdays() {
		return new DayOfWeek[]{DayOfWeek.TUESDAY, DayOfWeek.FRIDAY};
	}
	
	@Override
	public Drawing[] getDrawings() {
		return drawings;
	}
	
	/**
	 * A new loader bound to this game is created on every call.
	 */
	@Override
	public DrawingsDownloader getDrawingsLoader() {
		return new EuromillionsDrawLoader(this);
	}
	
	@Override
	public String getDescription() {
    	return Texts.getText(R.string.euromillions_name);
	}
	
	/**
	 * The first entry passes a null key, unlike the no-argument EuromillionsBetType constructor,
	 * which passes NORMAL. The remaining keys are grouped by the leading number, which the
	 * comments give as the count of main numbers. Each group offers fewer variants as that count
	 * grows, down to a single VOLL15_2 entry.
	 */
	@Override
	public PlayType[] getPickRules() {
		return new EuromillionsBetType[]{ new EuromillionsBetType(null),
		// 5 Hauptzahlen
		new EuromillionsBetType("VOLL5_3"), new EuromillionsBetType("VOLL5_4"), new EuromillionsBetType("VOLL5_5"), new EuromillionsBetType("VOLL5_6"), new EuromillionsBetType("VOLL5_7"), new EuromillionsBetType("VOLL5_8"), new EuromillionsBetType("VOLL5_9"), new EuromillionsBetType("VOLL5_10"), new EuromillionsBetType("VOLL5_11"),
		// 6 Hauptzahlen
		new EuromillionsBetType("VOLL6_2"), new EuromillionsBetType("VOLL6_3"), new EuromillionsBetType("VOLL6_4"), new EuromillionsBetType("VOLL6_5"), new EuromillionsBetType("VOLL6_6"), new EuromillionsBetType("VOLL6_7"), new EuromillionsBetType("VOLL6_8"), new EuromillionsBetType("VOLL6_9"), new EuromillionsBetType("VOLL6_10"), new EuromillionsBetType("VOLL6_11"),
		// 7 Hauptzahlen
		new EuromillionsBetType("VOLL7_2"), new EuromillionsBetType("VOLL7_3"), new EuromillionsBetType("VOLL7_4"), new EuromillionsBetType("VOLL7_5"), new EuromillionsBetType("VOLL7_6"), new EuromillionsBetType("VOLL7_7"), new EuromillionsBetType("VOLL7_8"), new EuromillionsBetType("VOLL7_9"), new EuromillionsBetType("VOLL7_10"), new EuromillionsBetType("VOLL7_11"),
		// 8 Hauptzahlen
		new EuromillionsBetType("VOLL8_2"), new EuromillionsBetType("VOLL8_3"), new EuromillionsBetType("VOLL8_4"), new EuromillionsBetType("VOLL8_5"), new EuromillionsBetType("VOLL8_6"), new EuromillionsBetType("VOLL8_7"), new EuromillionsBetType("VOLL8_8"), new EuromillionsBetType("VOLL8_9"), new EuromillionsBetType("VOLL8_10"), new EuromillionsBetType("VOLL8_11"),
		// 9 Hauptzahlen
		new EuromillionsBetType("VOLL9_2"), new EuromillionsBetType("VOLL9_3"), new EuromillionsBetType("VOLL9_4"), new EuromillionsBetType("VOLL9_5"), new EuromillionsBetType("VOLL9_6"), new EuromillionsBetType("VOLL9_7"), new EuromillionsBetType("VOLL9_8"),
		// 10 Hauptzahlen
		new EuromillionsBetType("VOLL10_2"), new EuromillionsBetType("VOLL10_3"), new EuromillionsBetType("VOLL10_4"), new EuromillionsBetType("VOLL10_5"), new EuromillionsBetType("VOLL10_6"),
		// 11 Hauptzahlen
		new EuromillionsBetType("VOLL11_2"), new EuromillionsBetType("VOLL11_3"), new EuromillionsBetType("VOLL11_4"),
		// 12 Hauptzahlen
		new EuromillionsBetType("VOLL12_2"), new EuromillionsBetType("VOLL12_3"),
		// 13 Hauptzahlen
		new EuromillionsBetType("VOLL13_2"), new EuromillionsBetType("VOLL13_3"),
		// 14 Hauptzahlen
		new EuromillionsBetType("VOLL14_2"),
		// 15 Hauptzahlen
		new EuromillionsBetType("VOLL15_2")
		};
	}
	
	/**
	 * Used by setDrawings to reject drawings that belong to other games.
	 */
	public boolean isEuromillionsDrawing(final Drawing drawing) {
		// A null element is not an instance, so it also makes setDrawings throw.
		if (drawing instanceof EuromillionsDrawing) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setDrawings(final Drawing[] drawings) {
		// The field is assigned before the loop, so the array is already stored when the loop
		// throws on a foreign drawing.
		this.drawings = drawings;
		for (final Drawing drawing : drawings) {
			if (!isEuromillionsDrawing(drawing)) {
				throw new LotteryException("setDrawings(): Array drawings contains non Euromillions drawing: " + drawing);
			}
		}
	}
	
	@Override
	public void setTicketTypes(final Ticket[] ticketTypes) {
		// The caller's array is stored as passed and handed back by getTicketTypes.
		this.tickets = ticketTypes;
	}
	
	@Override
	public Ticket createTicket() {return new EuromillionsTicket();}
	
	@Override
	public Play createTip(final Ticket ticket) {return new EuromillionsPlay(ticket);}
	
	@Override
	public PlayType createPickRules(final String pickRulesKey) {return new EuromillionsBetType(pickRulesKey);}
	
	/**
	 * EuromillionsDrawing checks parsed primary and secondary numbers against these maxima of the
	 * lottery it looks up in the registry.
	 */
	@Override
	public int getMainNumberMax() {return 50;}
	
	@Override
	public int getSecondaryNumberMax() {return 12;}
	
	@Override
	public String getName() {
		return "EM";
	}
	
	/**
	 * Returns the same string that EuromillionsDrawing and EuromillionsTicket pass to the registry
	 * lookup.
	 */
	@Override
	public String getCode() {return "Euromillions";}
	
}
