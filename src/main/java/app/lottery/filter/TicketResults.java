/*
 * Matches tickets to drawings and evaluates them. Instances are created in addTips, which keeps
 * due tickets that meet a jackpot threshold, and each instance asks the drawing's lottery for its
 * PlayResult list. getAll covers every drawing and takes its threshold from the following drawing.
 * getTips and summarize cover one drawing and use its previous jackpot. Both sort the results by
 * ascending date.
 */
package app.lottery.filter;

import org.threeten.bp.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TicketResults {

    private Drawing drawing;
    private Ticket ticket;
    private List<PlayResult> results;


    public TicketResults(Drawing drawing, Ticket ticket) {
        this.drawing = drawing;
        this.ticket = ticket;
        // results is filled only when the ticket is due on the drawing's date; otherwise it stays
        // null, and hasWins, hasJackpot and summarize throw NullPointerException on it. addTips
        // constructs only after the same check has passed.
        if (ticket.isParticipationDue(getDate())) {
            results = drawing.getLottery().getWinningTips(drawing, ticket);
        }
    }

    public static TicketResults[] getAll() {
        Drawing[] lotteries;
        try {
            lotteries = Lotteries.getInstance().getDrawings(/*dbAdapter*/null, false);
        } catch (Exception ex) {
            throw new LotteryException("This shouldn't happen, due to dbAdapter = null in Lotteries.getAll...()");
        }
        List<TicketResults> tipsList = new ArrayList<>();
        // With drawings d0, d1 and d2, d0 and d1 take the next jackpot of d1 and d2. d2, the last,
        // gets 0, so it keeps only tickets whose minimum jackpot is at most 0.
        int last = lotteries.length - 1;
        int index = 0;
        for (Drawing lottery : lotteries) {
            // collect the tickets taking part in this drawing, using the jackpot of the following drawing
            int nextJackpot = (index < last) ?  lotteries[index + 1].getNextJackpot() : 0;
            addTips(lottery, nextJackpot, tipsList);
            index++;
        }

        TicketResults[] tips = tipsList.toArray(new TicketResults[tipsList.size()]);
        Arrays.sort(tips, new TicketOrder());
        return tips;
    }

    public Drawing getDrawing() {
        return drawing;
    }

    public LocalDate getDate() {
        return drawing.getDate();
    }

    public List<PlayResult> getResults() {
        return results;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public boolean hasJackpot() {
        for (PlayResult playResult : results) {
            if (playResult.isJackpot()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWins() {
        for (PlayResult playResult : results) {
            if (playResult.isWinning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips tickets whose getLlState() is 4 and tickets not due on the drawing's date. A ticket
     * with a minimum jackpot is kept only if that minimum is at most nextJackpot, so a minimum of
     * 10 against 8 drops it.
     */
    private static void addTips(Drawing lottery, int nextJackpot, List<TicketResults> tipsList) {
        for (Ticket tip: lottery.getLottery().getTicketTypes()) {
            if (tip.getLlState() == 4) {
                continue;
            }
            if (tip.isParticipationDue(lottery.getDate())) {
                if (tip.hasMinimumJackpot()) {
                    if (tip.getMinimumJackpot() <= nextJackpot) {
                        tipsList.add(new TicketResults(lottery, tip));
                    }
                } else {
                    tipsList.add(new TicketResults(lottery, tip));
                }
            }
        }
    }

    public static class Summary {
        public boolean hasTips;
        public boolean hasWins;
        public boolean hasJackpot;
        public long prizeTotal;
    }

    public static Summary summarize(Drawing lottery) {
        TicketResults[] tipsWithResults = getTips(lottery);
        Summary summary = new Summary();
        summary.hasTips = tipsWithResults.length > 0;
        String text = "";
        for (TicketResults tipWithResult: tipsWithResults) {
            if (tipWithResult.hasWins()) {
                summary.hasWins = true;
                // prizeTotal adds getPrize of every result on a ticket with at least one win,
                // while only winning results add their description, each followed by " # ".
                for (PlayResult result: tipWithResult.results) {
                    summary.prizeTotal += result.getPrize();
                    if (result.isWinning()) {
                        text += result.getDescription() + " # ";
                    }
                }
            }
            if (tipWithResult.hasJackpot()) {
                summary.hasJackpot = true;
            }
        }
        addSummary(tipsWithResults, lottery.getDate(), summary.prizeTotal, text);
        return summary;
    }

    public static TicketResults[] getTips(Drawing lottery) {
        List<TicketResults> tipsList = new ArrayList<>();
        // Unlike getAll, the threshold here is this drawing's previous jackpot.
        int nextJackpot = lottery.getPreviousJackpot();
        addTips(lottery, nextJackpot, tipsList);
        TicketResults[] tips = tipsList.toArray(new TicketResults[tipsList.size()]);
        Arrays.sort(tips, new TicketOrder());
        return tips;
    }

    private static void addSummary(TicketResults[] tipsWithResults, LocalDate game, long prizeTotal, String winnings) {
        // No-op.
    }

    public static class TicketOrder implements Comparator<TicketResults> {

        @Override
        public int compare(TicketResults lhs, TicketResults rhs) {
            // Orders by ascending date. Arrays.sort on objects is stable, so tickets with equal
            // dates keep the order in which addTips added them.
            if (lhs.getDate().equals(rhs.getDate())) {
                return 0;
            }
            return lhs.getDate().isAfter(rhs.getDate()) ? 1 : -1;
        }
    }

}
