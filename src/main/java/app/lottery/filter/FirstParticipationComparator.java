/*
 * Orders tickets by first participation date, latest first, and breaks ties with the later last
 * drawing of each ticket and its child. compareOrdered negates the result when ascending is false,
 * and compare passes along the flag given to the constructor.
 */
package app.lottery.filter;

import java.util.Comparator;

import org.threeten.bp.LocalDate;

public class FirstParticipationComparator 
	implements Comparator<Ticket> {

    private boolean ascending;

    public FirstParticipationComparator(boolean ascending) {
        this.ascending = ascending;
    }
    
    public static int compareFirstParticipation(Ticket ticket1, Ticket ticket2) {
    	// The operands are swapped, so a later date gives a negative result and sorts first.
    	int result = ticket2.getFirstParticipation().compareTo(ticket1.getFirstParticipation());
        if(result != 0) {
            return result;
        }

        LocalDate nextDrawing1 = ticket1.getLastDrawingWithChild();
        LocalDate nextDrawing2 = ticket2.getLastDrawingWithChild();
        // A ticket without a last drawing sorts before one that has a last drawing.
        if((nextDrawing1==null) && (nextDrawing2!=null)) {
            return -1;
        }
        if((nextDrawing1!=null) && (nextDrawing2==null)) {
            return 1;
        }
        return nextDrawing1 != null ? nextDrawing2.compareTo(nextDrawing1) : 0;

    }
    @Override
    public int compare(Ticket ticket1, Ticket ticket2) {
        return compareOrdered(ticket1, ticket2,ascending);
    }

	public static int compareOrdered(Ticket ticket1, Ticket ticket2,boolean ascending) {
        int compareResult = compareFirstParticipation(ticket1, ticket2);
        return ascending ? compareResult : -compareResult;
    }
}
