package app.lottery.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import org.threeten.bp.LocalDate;

/**
 * Encodes an CalvoRo ticket in an application-specific hexadecimal string.
 *
 * The format of the euro jackpot play table is these:
 *
 * <ul>
 * <li>EJV3 prefix (play table version).</li>
 * <li>5-number-field: Jackpot minimum in millions ('minJP'), lottery duration, CalvoRo marker
 * (hex)</li>
 * <li>4-number-field: double jackpot bit plus, if everything is encoded, the jackpot codes</li>
 * <li>2-character-alphabet-prefix for first participation date</li>
 * <li>For each play, a sequence starting with "PlayTypeIndex" (see PlayTypeIndexer) encoded as an
 * alphabet character, plus primary numbers (1-character-alphabet) plus secondary numbers
 * (1-character-alphabet) plus a terminating zero.</li>
 * </ul>
 */
public class CalvoRoTicketEncoder extends TicketEncoder {

    /**
     * These are bits 6, 7 and 8 (0x40, 0x80, 0x100). Durations must stay below 64 to keep clear of
     * xBit.
     */
    private static int xBit= Integer.parseInt("00000000000001000000", 2);
    private static int cBit= Integer.parseInt("00000000000010000000", 2);
    private static int ejBit= Integer.parseInt("00000000000100000000", 2);

    private static Map<String, Integer> jackpotCodes= new HashMap<String, Integer>();

    static {
        jackpotCodes.put("calvoRo", Integer.parseInt("0000000000010000", 2));
    }

    @Override
    public String encodeTicket(Ticket ticket, boolean emailConsentFlag,
                                 boolean pushConsentFlag, boolean encodeAll)
    {
        StringBuilder sb= new StringBuilder("EJV3");

        // Unlimited writes 0x84 and jackpot hunt writes 0x41; otherwise the plain duration in
        // weeks is written.
        int map= ticket.isUnlimited() ? cBit + 4 : ticket.isJackpotHunt() ? xBit + 1 : ticket.getDurationInWeeks();

        map+= ejBit;
        // ejBit is always set, and the minimum jackpot starts at bit 9. For 4 weeks and 10
        // million: 4 + 0x100 + 0x1400 = 0x1504, written "01504".
        map+= (ticket.getMinimumJackpotMio() << 9);
        sb.append(StringPadder.padLeft(Integer.toHexString(map), 5, '0'));

        int jpMask= 0;
        if(ticket.isDoubleJackpot())
        {
            jpMask+= Integer.parseInt("0000000000000001", 2);
        }
        // Each registered brand code is added. With only "calvoRo" (0x10), double jackpot plus
        // encodeAll gives "0011".
        if(encodeAll)
        {
            for(String brand : jackpotCodes.keySet())
            {
                jpMask+= jackpotCodes.get(brand);
            }
        }
        sb.append(StringPadder.padLeft(Integer.toHexString(jpMask), 4, '0'));

        LocalDate firstParticipation= ticket.getFirstParticipation();
        sb.append(alphabet[firstParticipation.getDayOfMonth()]);
        sb.append(alphabet[firstParticipation.getMonthValue()]);

        List<Play> plays= ticket.getPlays();
        for(Play play : plays)
        {
            // Indices run up to 55, and an unknown primary count throws from PlayTypeIndexer.
            sb.append(alphabet[PlayTypeIndexer.getPlayTypeIndex(play.getPlayType())]);
            for(int n : play.getPrimNumbers())
            {
                sb.append(alphabet[n]);
            }
            for(int n : play.getSecNumbers())
            {
                sb.append(alphabet[n]);
            }
            sb.append('0');
        }

        return sb.toString();
    }
}
