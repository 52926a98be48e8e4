/*
 * Encodes a Polish Mini Lotto ticket as a string: the "PM000" prefix, two hex characters for the
 * drawing days, two for the duration, and a four-character flag field ending in the double jackpot
 * digit. These are followed by the first participation day and month as alphabet characters, then
 * each play. For example, a Monday-only ticket for 4 weeks without double jackpot starts
 * "PM00001040000".
 */
package app.lottery.provider;

import java.util.List;

import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import lottery.minilotto.MinilottoTicket;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * Encodes a Polish Mini Lotto ticket in an application-specific hexadecimal string for an
 * InApp-Activity.
 */

public class PolishMiniLottoTicketEncoder extends TicketEncoder {

    /**
     * Binary value 2^7, that is 0x80; unlimited tickets write dayBit + 4 = 0x84, so their duration
     * characters are "84".
     */
    private static int dayBit= Integer.parseInt("00000000010000000", 2);

    @Override
    public String encodeTicket(Ticket ticket, boolean emailConsentFlag,
                                 boolean pushConsentFlag, boolean encodeAll)
    {
        MinilottoTicket myTicket= (MinilottoTicket) ticket;
        StringBuilder sb= new StringBuilder("PM000");

        // Exactly seven weekdays write "7f". Otherwise only the first day found, checked Monday to
        // Sunday, is written as its single bit, and a ticket with no weekday writes no day
        // characters.
        if(myTicket.getWeekdays().size() == 7)
        {
            sb.append("7f");
        }
        else
        {
            if(myTicket.getWeekdays().contains(DayOfWeek.MONDAY))
            {
                sb.append("01");
            }
            else if(myTicket.getWeekdays().contains(DayOfWeek.TUESDAY))
            {
                sb.append("02");
            }
            else if(myTicket.getWeekdays().contains(DayOfWeek.WEDNESDAY))
            {
                sb.append("04");
            }
            else if(myTicket.getWeekdays().contains(DayOfWeek.THURSDAY))
            {
                sb.append("08");
            }
            else if(myTicket.getWeekdays().contains(DayOfWeek.FRIDAY))
            {
                sb.append("10");
            }
            else if(myTicket.getWeekdays().contains(DayOfWeek.SATURDAY))
            {
                sb.append("20");
            }
            else if(myTicket.getWeekdays().contains(DayOfWeek.SUNDAY))
            {
                sb.append("40");
            }
        }

        int intDayBit= myTicket.isUnlimited() ? dayBit + 4 : myTicket.getDurationInWeeks();
        // Durations are padded to two hex digits, so 10 weeks gives "0a".
        sb.append(StringPadder.padLeft(Integer.toHexString((intDayBit)),2,'0'));
        sb.append("000");
        sb.append(myTicket.isDoubleJackpot() ? '1' : '0');

        LocalDate firstParticipation= myTicket.getFirstParticipation();
        sb.append(alphabet[firstParticipation.getDayOfMonth()]);
        sb.append(alphabet[firstParticipation.getMonthValue()]);

        List<Play> plays= myTicket.getPlays();
        for(Play play : plays)
        {
            // Each play writes its primary count minus 5 as an alphabet character, then its
            // primary numbers, then '0'; secondary numbers are not written.
            sb.append(alphabet[play.getPlayType().getPrimCount()-5]);
            for(int n : play.getPrimNumbers())
            {
                sb.append(alphabet[n]);
            }
            sb.append('0');
        }

        return sb.toString();
    }

}
