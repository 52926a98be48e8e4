/*
 * Serialises a EuroMillions ticket into one string: the EM prefix, four hex digits packing run
 * length, draw days and minimum jackpot, four hex digits of flags, two characters for the first
 * participation day and month, then for each play a play-type character, one character per primary
 * and secondary number, and a '0' terminator. Each single-character value is looked up in the
 * alphabet array inherited from TicketEncoder.
 */
package app.lottery.provider;

import java.util.HashMap;
import java.util.Map;

import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class EuroMillionsTicketEncoder extends TicketEncoder {

	private static int XBASE_BITS = Integer.parseInt("0000000000010000", 2);
	private static int CBASE_BITS = Integer.parseInt("0000000000100000", 2);
	private static int FRIDAY_BIT = Integer.parseInt("0000000001000000", 2);
	private static int TUESDAY_BIT = Integer.parseInt("0000000010000000", 2);
	
	private static int MIN_JACKPOT_BITS = Integer.parseInt("1111111100000000", 2);
	private static int DOUBLE_WIN_BIT = Integer.parseInt("0000000000000001", 2);
	private static int DURATION_MASK = Integer.parseInt("0000000000001111", 2);
	
	private static Map<String, Integer> EURO_FLAG_MAP = new HashMap<String, Integer>();
	private static Map<String, Integer> OPTION_FLAG_MAP = new HashMap<String, Integer>();
	
	static {
		EURO_FLAG_MAP.put("EuroMillions", Integer.parseInt("0000000000000001", 2));
	}
	
	static {
		OPTION_FLAG_MAP.put("EuroMillions", Integer.parseInt("0000000000010000", 2));
	}
	
	@Override
	public String encodeTicket(Ticket ticket, boolean encodeSystem, boolean withPlayNbrs, boolean encodePrices) {
		StringBuilder result = new StringBuilder("EM");
		
		// Unlimited tickets encode as 32 + 4 = 36 and jackpot hunts as 16 + 1 = 17, while other
		// tickets store their week count directly.
		int timeBounds = 0;
		if (ticket.isUnlimited()) {
			timeBounds = CBASE_BITS + 4;
		} else if (ticket.isJackpotHunt()) {
			timeBounds = XBASE_BITS + 1;
		} else {
			timeBounds = ticket.getDurationInWeeks();
		}
				
		if (ticket.hasWeekday(DayOfWeek.FRIDAY)) {
			timeBounds = timeBounds + FRIDAY_BIT;
		}
		if (ticket.hasWeekday(DayOfWeek.TUESDAY)) {
			timeBounds = timeBounds + TUESDAY_BIT;
		}
		// Minimum jackpot in millions sits from bit 8 up; e.g. 4 weeks, Tuesday and Friday,
		// minimum 10 gives 4 + 64 + 128 + 2560 = 2756, written as "0ac4".
		timeBounds = timeBounds + (ticket.getMinimumJackpotMio() << 8);
		result.append(StringPadder.padLeft(Integer.toHexString(timeBounds), 4, '0'));

		// Bit 0 marks double jackpot, and encodePrices adds 16 from the single OPTION_FLAG_MAP
		// entry, so both together give 17, written "0011".
		int flagfield = ticket.isDoubleJackpot() ? DOUBLE_WIN_BIT : 0;
		if (encodePrices) {
			for (String s : OPTION_FLAG_MAP.keySet()) {
				flagfield = flagfield + OPTION_FLAG_MAP.get(s);
			}
		}
		
		result.append(StringPadder.padLeft(Integer.toHexString(flagfield), 4, '0'));
		
		LocalDate fpDate = ticket.getFirstParticipation();
		// Day of month (1 to 31) and month (1 to 12) index alphabet directly, as do the play-type
		// index and every number below; any value past the array's end throws
		// ArrayIndexOutOfBoundsException.
		result.append(alphabet[fpDate.getDayOfMonth()]);
		result.append(alphabet[fpDate.getMonthValue()]);
		
		for (Play play : ticket.getPlays()) {
			result.append(alphabet[PlayTypeIndexer.getPlayTypeIndex(play.getPlayType())]);
			
			for (int prim : play.getPrimNumbers()) {
				result.append(alphabet[prim]);
			}
			for (int sec : play.getSecNumbers()) {
				result.append(alphabet[sec]);
			}	
			
			result.append('0');	    	
	    }
						
		return result.toString();
	}
}
