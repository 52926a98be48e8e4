/*
 * Serializes a LottoTicket into a compact string. It starts with fixed-width hex fields for
 * duration, draw days, minimum jackpot and add-on flags. Then come the ticket number, the first
 * draw date and every play's type and numbers, all as alphabet characters.
 */
package app.lottery.provider;

import app.brilelia.LottoPlay;
import app.brilelia.LottoTicket;
import app.lottery.filter.Play;
import app.lottery.filter.Ticket;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * Encodes a German 6aus49 ticket as a string that starts with "GL":
 *
 * <ul>
 * <li>5-number-field (hex): duration in weeks (unlimited 0x24, jackpot hunt 0x11), Saturday bit
 * 0x40, Wednesday bit 0x80, minimum jackpot in millions from bit 8 on.</li>
 * <li>4-number-field (hex): bit 0 double jackpot, bit 1 Spiel 77, bit 2 Super 6, bit 3
 * GlücksSpirale.</li>
 * <li>The ticket number as seven digits.</li>
 * <li>2-character-alphabet-prefix for first participation date.</li>
 * <li>For each play, its PlayType (ordinal as an alphabet character), its numbers as alphabet
 * characters and a terminating zero.</li>
 * </ul>
 */
public class BrileLiaTicketEncoder extends TicketEncoder {

    /** Lottoland's play types of 6aus49; the number is the play code of the LottoVariant. */
    public enum PlayType {
        NORMAL_006,
        VOLL_007, VOLL_008, VOLL_009, VOLL_010, VOLL_011, VOLL_012, VOLL_013,
        VEW_609, VEW_710, VEW_612, VEW_610, VEW_711, VEW_622, VEW_616, VEW_626, VEW_712
    }

    /**
     * 0x10 plus 1 marks a jackpot hunt and 0x20 plus 4 an unlimited ticket; either replaces the
     * week count in the low bits.
     */
    private static int xFlagBit = Integer.parseInt("0000000000010000", 2);
    private static int cFlagBit = Integer.parseInt("0000000000100000", 2);
    private static int saturdayBit = Integer.parseInt("0000000001000000", 2);
    private static int wednesdayBit = Integer.parseInt("0000000010000000", 2);

    @Override
    public String encodeTicket(Ticket ticket, boolean emailConsentFlag,
                               boolean pushConsentFlag, boolean encodeAll)
    {
        // Throws ClassCastException for any other ticket type.
        LottoTicket lottoTicket = (LottoTicket) ticket;
        StringBuilder sb = new StringBuilder("GL");

        // Example: 4 weeks, Wednesday and Saturday, minimum jackpot 10 million. 4 + 0x40 + 0x80 =
        // 0xC4, and adding 10 << 8 = 0xA00 gives "00ac4", since toHexString writes lowercase.
        int map = lottoTicket.isUnlimited() ? cFlagBit + 4
                : lottoTicket.isJackpotHunt() ? xFlagBit + 1 : lottoTicket.getDurationInWeeks();
        if (lottoTicket.hasWeekday(DayOfWeek.SATURDAY)) {
            map += saturdayBit;
        }
        if (lottoTicket.hasWeekday(DayOfWeek.WEDNESDAY)) {
            map += wednesdayBit;
        }
        map += (lottoTicket.getMinimumJackpotMio() << 8);
        sb.append(StringPadder.padLeft(Integer.toHexString(map), 5, '0'));

        // Example: double jackpot with Super 6 gives 1 + 4 = 5, written "0005".
        int flags = lottoTicket.isDoubleJackpot() ? 1 : 0;
        flags += lottoTicket.isSpiel77() ? 2 : 0;
        flags += lottoTicket.isSuper6() ? 4 : 0;
        flags += lottoTicket.isGluecksSpirale() ? 8 : 0;
        sb.append(StringPadder.padLeft(Integer.toHexString(flags), 4, '0'));

        sb.append(lottoTicket.formatTicketNo());

        LocalDate firstParticipation = lottoTicket.getFirstParticipation();
        // Day (1 to 31) and month (1 to 12) index the alphabet directly, one character each.
        sb.append(alphabet[firstParticipation.getDayOfMonth()]);
        sb.append(alphabet[firstParticipation.getMonthValue()]);

        for (Play play : lottoTicket.getPlays()) {
            // The type character is the ordinal of the PlayType that SpielTypeMapper gives for the
            // play's variant.
            sb.append(alphabet[SpielTypeMapper.toSpielType(((LottoPlay) play).getVariant()).ordinal()]);
            for (int n : play.getPrimNumbers()) {
                sb.append(alphabet[n]);
            }
            // The '0' closes each play, so the number of numbers per play can vary.
            sb.append('0');
        }

        return sb.toString();
    }
}
