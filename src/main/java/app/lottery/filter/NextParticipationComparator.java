/*
 * Orders tickets by the later last drawing of each ticket and its child, latest first. Tickets
 * without such a date go before all the others. Ties, including two missing dates, fall back to
 * first participation, latest first. TicketSlot uses the static comparison directly.
 */
package app.lottery.filter;

import java.util.Comparator;

import org.threeten.bp.LocalDate;

public class NextParticipationComparator
        implements Comparator<Ticket> {

    private boolean ascending;

    public NextParticipationComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public static int compareNextParticipation(Ticket ticket1, Ticket ticket2) {
        LocalDate nextDrawing1 = ticket1.getLastDrawingWithChild();
        LocalDate nextDrawing2 = ticket2.getLastDrawingWithChild();

        if((nextDrawing1==null) && (nextDrawing2!=null)) {
            return -1;
        }
        else if((nextDrawing1!=null) && (nextDrawing2==null)) {
            return 1;
        }
        
        // Both dates are null here, because the checks above already returned when only one was.
        if(nextDrawing1==null) {
        	LocalDate firstParticipation1 = ticket1.getFirstParticipation();
            LocalDate firstParticipation2 = ticket2.getFirstParticipation();
            return firstParticipation2.compareTo(firstParticipation1);
        }
        
        // The operands are swapped: last drawings on 1 May and 8 May give a positive result, so
        // the 8 May ticket goes first.
        int result = nextDrawing2.compareTo(nextDrawing1);
        if(result!=0) {
            return result;
        }
        LocalDate firstParticipation1 = ticket1.getFirstParticipation();
        LocalDate firstParticipation2 = ticket2.getFirstParticipation();
        return firstParticipation2.compareTo(firstParticipation1);
    }

    @Override
    public int compare(Ticket ticket1, Ticket ticket2) {
        return compareOrdered(ticket1, ticket2,ascending);
    }

    public static int compareOrdered(Ticket ticket1, Ticket ticket2, boolean ascending) {
        int compareResult = compareNextParticipation(ticket1, ticket2);
        return ascending ? compareResult : -compareResult;
    }
}
