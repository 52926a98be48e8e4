/*
 * Turns a Cash4lifeTicket into the compact ticket string used in cart URLs. The string is a fixed
 * header, a hex weekday mask and a two-digit hex duration, then a filler and the start day and
 * month as single base-62 characters. Each play follows as its type character, its numbers and a
 * closing '0'. Every number character comes from TicketEncoder.alphabet, so each value must fit
 * one base-62 digit.
 */
package app.lottery.provider;

import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import app.games.cash4life.Cash4lifeTicket;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class Cash4LifeEncoder extends TicketEncoder {
	
	/**
	 * Parses to 128; an unlimited ticket writes 128 + 4 = 132 as its duration, which is "84" in
	 * hex.
	 */
	private static int baseValue = Integer.parseInt("0000000010000000", 2);


	@Override
	public String encodeTicket(Ticket ticket, boolean milliTime, boolean isSuperChance, boolean isBillGatesChance) {
		// The cast throws ClassCastException for a ticket of any other game, so callers must pass
		// this game's ticket.
		Ticket c4lptr = (Cash4lifeTicket)ticket;
		
		// In the weekday block that follows, all seven days give "7f"; otherwise only the first
		// day found from Monday to Sunday sets its single bit, and an empty set appends nothing.
		StringBuilder result = new StringBuilder("C4000");
		
		// draw days as hex bit mask, "7f" for all days
		if (c4lptr.getWeekdays().size() == 7)
			result.append("7f");
		else if (c4lptr.getWeekdays().contains(DayOfWeek.MONDAY)) 
			result.append("01");
		else if (c4lptr.getWeekdays().contains(DayOfWeek.TUESDAY)) 
			result.append("02");
		else if (c4lptr.getWeekdays().contains(DayOfWeek.WEDNESDAY)) 
			result.append("04");
		else if (c4lptr.getWeekdays().contains(DayOfWeek.THURSDAY)) 
			result.append("08");
		else if (c4lptr.getWeekdays().contains(DayOfWeek.FRIDAY)) 
			result.append("10");
		else if (c4lptr.getWeekdays().contains(DayOfWeek.SATURDAY)) 
			result.append("20");
		else if (c4lptr.getWeekdays().contains(DayOfWeek.SUNDAY)) 
			result.append("40");
		 
		// Duration as at least two hex digits: 3 weeks gives "03" and 20 weeks gives "14"; padLeft
		// never truncates, so values above 255 take three digits.
		result.append(StringPadder.padLeft(Integer.toHexString(c4lptr.isUnlimited() ? baseValue+4 : c4lptr.getDurationInWeeks()), 2, '0'));
		result.append("0000");
		
		LocalDate pStartDate = c4lptr.getFirstParticipation();
		// Day and month each become one base-62 character: the 25th is 'P' and December is 'C'.
		result.append(alphabet[pStartDate.getDayOfMonth()]);
		result.append(alphabet[pStartDate.getMonthValue()]);
		
		for (Play line : c4lptr.getPlays()) {
			// The type character is the primary count minus 5, so five primaries write '0'; a
			// count below 5 indexes before the array and throws.
			result.append(alphabet[line.getPlayType().getPrimCount() - 5]);
			// Each number must lie in 0..61 to fit one base-62 character.
			for (int n : line.getPrimNumbers())
				result.append(alphabet[n]);
			for (int n : line.getSecNumbers())
				result.append(alphabet[n]);
			// A '0' closes each play.
			result.append('0');
		}
		
		return result.toString();
    }
}
