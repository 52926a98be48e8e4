/*
 * Holds each ticket's drawing dates, costs, charge and winnings in public fields. Slots are sorted
 * by their tickets using the next-participation order, and the other fields play no part in it.
 */
package app.lottery.filter;

import java.util.Comparator;
import java.util.List;

import org.threeten.bp.LocalDate;

public class TicketSlot {
	public boolean active;
    public Ticket ticket;
    public List<LocalDate> drawingDates;
    public long costs;
    public long charge;
    public boolean winMayVary;
    public long winnings;
    public boolean hasCharge;

	public static class TicketSlotComparator implements Comparator<TicketSlot> {

		public int compare(TicketSlot slot1, TicketSlot slot2) {
			return NextParticipationComparator.compareNextParticipation(slot1.ticket, slot2.ticket);
		}
	}
}
