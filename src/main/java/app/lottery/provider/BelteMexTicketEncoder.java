/*
 * Encodes an El Gordo ticket as a string: the "EG" prefix, a four-digit hex flag field with bit 0
 * set for double jackpot, the first participation day and month as one alphabet character each,
 * the share divisor through encodeNumber, then the ticket number from formatTicketNo. A double
 * jackpot ticket therefore starts "EG0001".
 */
package app.lottery.provider;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import app.beltemex.BelteMexTicket;
import app.lottery.filter.Ticket;

import org.threeten.bp.LocalDate;

public final class BelteMexTicketEncoder extends TicketEncoder {

    private static final String logTag = AppUtils.getClassTag(BelteMexTicketEncoder.class);

    @Override
    public String encodeTicket(
            Ticket ticket,
            boolean emailConsentFlag,
            boolean pushConsentFlag,
            boolean encodeAll)
    {
        StringBuilder sb= new StringBuilder("EG");

        int jpMask= 0;
        if(ticket.isDoubleJackpot())
        {
            jpMask+= Integer.parseInt("0000000000000001", 2);
        }
        sb.append(StringPadder.padLeft(Integer.toHexString(jpMask), 4, '0'));

        LocalDate firstParticipation= ticket.getFirstParticipation();
        sb.append(alphabet[firstParticipation.getDayOfMonth()]);
        sb.append(alphabet[firstParticipation.getMonthValue()]);

        // The cast throws ClassCastException for any other ticket type, after the flag and date
        // characters are already built.
        BelteMexTicket beltemexTicket= (BelteMexTicket) ticket;

        sb.append(encodeNumber(beltemexTicket.getShareDivisor()));

        sb.append(beltemexTicket.formatTicketNo());

        Log.dm(logTag, "Encoded Beltemex ticket = " + sb);

        return sb.toString();
    }
}
