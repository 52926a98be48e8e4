/*
 * Serialises a Powerball ticket behind the PBV2 prefix: five hex digits packing run length, draw
 * days and minimum jackpot, a four-digit Power Play and double-jackpot code, two characters for
 * first participation day and month, then per play a type character, the primary numbers through
 * encodeNumber, each secondary number as one alphabet character, and a '0' terminator.
 */
package app.lottery.provider;

import java.util.List;

import lottery.powerball.PowerballDrawings;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class PowerBallTicketEncoder extends TicketEncoder {

	private static int XBASE_BITS = Integer.parseInt("0000000000010000", 2);
	private static int CBASE_BITS = Integer.parseInt("0000000000100000", 2);
	private static int SUNDAY_BIT = Integer.parseInt("0000000001000000", 2);
	private static int THURSDAY_BIT = Integer.parseInt("0000000010000000", 2);

	@Override
	public String encodeTicket(Ticket t, boolean encodeSystem,
			boolean withPlayNbrs, boolean encodePrices) {
		PowerballDrawings ticket = (PowerballDrawings) t;
		StringBuilder result = new StringBuilder("PBV2");

		int timeBounds = 0;
		if (ticket.isUnlimited()) {
			timeBounds = CBASE_BITS + 4;
		} else if (ticket.isJackpotHunt()) {
			timeBounds = XBASE_BITS + 1;
		} else {
			timeBounds = ticket.getDurationInWeeks();
		}
		if (ticket.hasWeekday(DayOfWeek.SUNDAY)) {
			timeBounds = timeBounds + SUNDAY_BIT;
		}
		if (ticket.hasWeekday(DayOfWeek.THURSDAY)) {
			timeBounds = timeBounds + THURSDAY_BIT;
		}
		timeBounds = timeBounds + (ticket.getMinimumJackpotMio() << 8);
		// Same packing as the EuroMillions encoder with Sunday and Thursday bits, but padded to
		// five digits; e.g. 2 weeks on Sunday only with minimum 0 gives 2 + 64 = 66, written
		// "00042".
		result.append(StringPadder.padLeft(Integer.toHexString(timeBounds), 5, '0'));

        String jackpotChoice;
        if (ticket.isPowerplayEnabled()) {
            // Bit 0 is double jackpot and bit 1 Power Play: both give "0003", Power Play alone
            // "0002", double alone "0001".
            jackpotChoice = ticket.isDoubleJackpot() ? "0003" : "0002";
        }
        else {
            jackpotChoice = ticket.isDoubleJackpot() ? "0001" : "0000";
        }
        result.append(jackpotChoice);

        LocalDate fpDate = ticket.getFirstParticipation();
		result.append(alphabet[fpDate.getDayOfMonth()]);
		result.append(alphabet[fpDate.getMonthValue()]);

		List<Play> plays = ticket.getPlays();
		for (Play play : plays) {
			// Offset by five: a type with 5 primary numbers writes alphabet[0], one with 6 writes
			// alphabet[1].
			result.append(alphabet[play.getPlayType().getPrimCount() - 5]);

			for (int prim : play.getPrimNumbers()) {
				result.append(encodeNumber(prim));
			}
			for (int sec : play.getSecNumbers()) {
				result.append(alphabet[sec]);
			}

			result.append('0');
		}

		return result.toString();
	}
}
