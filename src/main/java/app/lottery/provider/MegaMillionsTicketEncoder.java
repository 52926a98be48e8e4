package app.lottery.provider;

import java.util.List;

import app.lottery.filter.Play;
import app.lottery.filter.Ticket;
import lottery.megamillions.MegaMillionsTicket;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * Encodes a MegaMillions ticket in an application-specific hexadecimal string for an
 * InApp-Activity.
 */

public class MegaMillionsTicketEncoder extends TicketEncoder {

    /** Bit for jackpot hunt marker in hexadecimal 5-number-field. */
    private static int xFlagBit= Integer.parseInt("0000000000010000",2);

    /** Bit for lottery duration 'INFINITE' in hexadecimal 5-number-field. */
    private static int cFlagBit= Integer.parseInt("0000000000100000",2);

    /** Bit for saturday marker in hexadecimal 5-number-field. */
    private static int saturdayBit= Integer.parseInt("0000000001000000",2);

    /** Bit for wednesday marker in hexadecimal 5-number-field. */
    private static int wednesdayBit= Integer.parseInt("0000000010000000",2);

    /**
     * {@inheritDoc}
     *
     * The format of the megamillions play table is as follows:
     *
     * <ul>
     * 		<li>MMV2 prefix (play table version).</li>
     *      <li>5-number-field: Jackpot minimum in millions ('minJP'), lottery duration, weekday markers
     *      	(hex)</li>
     *      <li>4-number-hex "Play"-flags: Bit 0 for double jackpot, bit 1 for megaplier</li>
     *      <li>2-character-alphabet-prefix for first participation date</li>
     *      <li>For each play, a sequence starting with "primNumberCount" encoded as an alphabet
     *          character (index 0 = 5 primary numbers), plus primary numbers plus second numbers
     *          (1-character-alphabet for index) plus a terminating zero.</li>
     * </ul>
     */
    @Override
    public String encodeTicket(Ticket ticket, boolean emailConsentFlag,
                                 boolean pushConsentFlag, boolean encodeAll)
    {
        MegaMillionsTicket myTicket= (MegaMillionsTicket)ticket;
        StringBuilder sb= new StringBuilder("MMV2");

        // The low bits hold the duration in weeks, which must stay below 16 to keep clear of
        // xFlagBit. Unlimited writes 0x24 and jackpot hunt writes 0x11 instead.
        int map= 0;
        if(myTicket.isUnlimited())
        {
            map= cFlagBit + 4;
        }
        else if(myTicket.isJackpotHunt())
        {
            map= xFlagBit + 1;
        }
        else
        {
            map= myTicket.getDurationInWeeks();
        }

        if(myTicket.hasWeekday(DayOfWeek.SATURDAY))
        {
            map+= saturdayBit;
        }
        if(myTicket.hasWeekday(DayOfWeek.WEDNESDAY))
        {
            map+= wednesdayBit;
        }

        // The minimum jackpot sits above the 8 flag and duration bits. For 4 weeks, both days and
        // 20 million: 4 + 0x40 + 0x80 + 0x1400 = 0x14c4, written "014c4". Values over 4095 need
        // more than 5 digits.
        map += (myTicket.getMinimumJackpotMio() << 8);
        sb.append(StringPadder.padLeft(Integer.toHexString(map), 5, '0'));

        // Bit 1 follows isMegaplierEnabled and bit 0 is double jackpot.
        if(myTicket.isMegaplierEnabled())
        {
            sb.append(myTicket.isDoubleJackpot() ? "0003" : "0002");
        }
        else
        {
            sb.append(myTicket.isDoubleJackpot() ? "0001" : "0000");
        }

        LocalDate firstParticipation= myTicket.getFirstParticipation();
        sb.append(alphabet[firstParticipation.getDayOfMonth()]);
        sb.append(alphabet[firstParticipation.getMonthValue()]);

        List<Play> plays= myTicket.getPlays();
        for(Play play : plays)
        {
            // Needs at least 5 primary numbers; 5 maps to the first alphabet character.
            sb.append(alphabet[play.getPlayType().getPrimCount()-5]);
            for(int n : play.getPrimNumbers())
            {
                // Primary numbers go through encodeNumber, while secondary numbers index the
                // alphabet directly.
                sb.append(encodeNumber(n));
            }
            for(int n : play.getSecNumbers())
            {
                sb.append(alphabet[n]);
            }
            // '0' terminates each play.
            sb.append('0');
        }

        return sb.toString();
    }
}
