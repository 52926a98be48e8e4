/*
 * Checks a stored online ticket against the LL order info fetched for its uid and updates the
 * stored ticket in place. Zero returned tickets or a returned ticket in state 4 count as a missing
 * result, more than one is rejected, and exactly one has its date, cost and delivered state copied
 * onto the stored ticket and stays available through getTicket. A missing result is judged by how
 * long ago the stored ticket's LL date lies.
 */
package app.lottery.provider;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import org.threeten.bp.LocalDateTime;

public class TicketVerifier {

    public enum VerifyResult {
        NO_RESULT_AVAIL,
        DELIVERED,
        NOT_DELIVERED
    }

    private static final String TAG = AppUtils.getClassTag(TicketVerifier.class);

    /**
     * Set only when exactly one ticket comes back and kept across calls, so after any other
     * outcome getTicket may return the ticket from an earlier verify, or null.
     */
    private Ticket ticket;

    public VerifyResult verify(Ticket storedTicket) {
        // Precondition: the ticket must have an LL state; otherwise a RuntimeException is thrown
        // instead of a result.
        if (!storedTicket.hasLlState()) {
            throw new RuntimeException("verify() works only for tickets with online delivery! Ticket: " + storedTicket);
        }
        OrderInfoParser orderInfo = null;
        try {
            orderInfo = new OrderInfoParser(Long.toString(storedTicket.getUid()));
        } catch (Exception e) {
            Log.e(TAG, "Retrieving or interpreting of the LL order info msg failed.", e);
            return VerifyResult.NO_RESULT_AVAIL;
        }
        Ticket[] tickets = orderInfo.getTickets();
        if (tickets.length == 0) {
            return getStatusForMissingResult(storedTicket);
        } else if (tickets.length > 1) {
            Log.e(TAG, "Result from LL contains " + tickets.length + ". Should be 1.");
            return VerifyResult.NO_RESULT_AVAIL;
        } else { // LL returns precisely one resulting ticket
            this.ticket = tickets[0];
            // state 4 = not delivered
            if (this.ticket.getLlState() == 4) {
                return getStatusForMissingResult(storedTicket);
            }

            if (this.ticket.getLlDate() != null) {
                // A stored ticket without a date gives a difference of 0, so the LL date is always
                // taken then; otherwise it is taken only under 20 minutes apart, e.g. 19 minutes
                // is adopted and 25 only logged.
                long diffMinutes = storedTicket.getLlDate() == null ? 0
                        : org.threeten.bp.temporal.ChronoUnit.MINUTES.between(this.ticket.getLlDate(), storedTicket.getLlDate());
                if (Math.abs(diffMinutes) < 20) {
                    storedTicket.setLlDate(this.ticket.getLlDate());
                } else {
                    Log.w(TAG, "llDateTime from LL ignored. Difference = " + diffMinutes +
                            " minutes is too large. llTicket.llDateTime = "
                            + this.ticket.getLlDate() + ", storedTicket.llDateTime = " + storedTicket.getLlDate());
                }
            }
            // These changes are made only on the passed object; nothing here saves them.
            storedTicket.setCostAndCharge(this.ticket.getCostAndCharge());
            // state 2 = delivered
            storedTicket.setLlState(2);
            return VerifyResult.DELIVERED;
        }
    }

    /**
     * No stored date gives NOT_DELIVERED without touching the state; a date more than 30 seconds
     * before now also sets state 4, while one within 30 seconds, or in the future, gives
     * NO_RESULT_AVAIL.
     */
    private VerifyResult getStatusForMissingResult(Ticket storedTicket) {
        if (storedTicket.getLlDate() == null) {
            return VerifyResult.NOT_DELIVERED;
        } else {
            LocalDateTime now = ZoneTimeUtil.getNow();
            long diffSeconds = org.threeten.bp.temporal.ChronoUnit.SECONDS.between(storedTicket.getLlDate(), now);
            if (diffSeconds > 30) {
                storedTicket.setLlState(4);
                return VerifyResult.NOT_DELIVERED;
            } else {
                return VerifyResult.NO_RESULT_AVAIL;
            }
        }
    }

    public Ticket getTicket() {
        return ticket;
    }
}
