/*
 * Orders tickets by lastUpdate, with the most recent first when ascending is true. compareOrdered
 * negates the result for false.
 */
package app.lottery.filter;

import java.util.Comparator;

public class LastUpdateComparator
        implements Comparator<Ticket> {

    private boolean ascending;


    public LastUpdateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public static int compareLastUpdate(Ticket ticket1, Ticket ticket2) {
        // The operands are swapped: updates at 10:00 and 12:00 give a positive result, so the
        // 12:00 ticket sorts first.
        int compareResult = ticket2.getLastUpdate().compareTo(ticket1.getLastUpdate());
        return compareResult;
    }
    @Override
    public int compare(Ticket ticket1, Ticket ticket2) {
        return compareOrdered(ticket1, ticket2,ascending);
    }

    public static int compareOrdered(Ticket ticket1, Ticket ticket2, boolean ascending) {
        int compareResult = compareLastUpdate(ticket1, ticket2);
        return ascending ? compareResult : -compareResult;
    }
}
