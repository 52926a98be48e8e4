/*
 * A Beltemex ticket with a share divisor that BelteMexWin uses to scale each prize.
 */
package app.beltemex;

import app.lottery.filter.Ticket;
import org.threeten.bp.LocalDate;

public final class BelteMexTicket extends Ticket {

    private int shareDivisor;

    public BelteMexTicket() {
        super();
        // Starts at 1. BelteMexWin divides the share divisor by 100, so 100 means the full prize.
        this.shareDivisor = 1;
    }

    @Override
    public LocalDate findPreviousParticipation(LocalDate referenceDate, boolean includeWeekday) {
        // No earlier participation is reported, whatever date is passed.
        return null;
    }

    public final int getShareDivisor() {
        return shareDivisor;
    }

    public final String formatTicketNo()
    {
        // Zero-pads to five digits, so 42 becomes "00042"; longer numbers are printed in full.
        String s = String.format("%05d", new Object[]{ticketNo});
        return s;
    }

    public final void setShareDivisor(int shareDivisor) {
        this.shareDivisor = shareDivisor;
    }

    @Override
    public Beltemex getLottery() {
        return Beltemex.Companion.getInstance();
    }


}
