/*
 * For every lottery known to Lotteries that passes the active-lottery DisplayFilter, a
 * TicketSummary is filled with its jackpot text, currency symbol, time until the deadline and
 * deadline. The summaries are collected in the summaries field, then sorted and returned as an
 * array. The list is recreated on each call.
 */
package de.callavan.lotto.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import app.lottery.filter.Drawing;
import de.callavan.lotto.util.AppUtils;
import app.lottery.filter.DisplayFilter;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Lotteries;
import app.lottery.filter.ZoneTimeUtil;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;

/**
 * Builds one summary per displayed lottery, sorted by lottery description or by next
 * drawing.
 */
public class TicketSummaryLoader {

    /**
     * Scratch list that addSummary appends to; it is rebuilt at the start of every loadSummaries
     * call.
     */
    private List<TicketSummary> summaries;

    /**
     * Plain value holder; its public fields are all set by addSummary.
     */
    public static class TicketSummary {
        public Lottery2 lottery;
        public Duration timeToDeadline;
        public LocalDateTime deadline;
        public String jackpot;
        public String currencySymbol;
    }

    public TicketSummary[] loadSummaries(boolean sortByName) {
        summaries = new ArrayList<TicketSummary>();
        DisplayFilter displayFilter = new DisplayFilter(AppUtils.getActiveLotteries());

        for (Lottery2 t : Lotteries.getInstance().getLotteries()) {
            // Lotteries that are filtered out get no summary.
            if (! displayFilter.isLotteryDisplayed(t)) continue;
            addSummary(t);
        }

        if (sortByName) {
            Collections.sort(summaries, new Comparator<TicketSummary>() {
                @Override
                public int compare(TicketSummary ticketSummary, TicketSummary ticketSummary2) {
                    // String.compareTo is case-sensitive; for example, "Z" sorts before "a".
                    // Collections.sort is stable, so equal keys keep the Lotteries order.
                    return ticketSummary.lottery.getDescription().compareTo(ticketSummary2.lottery.getDescription());
                }
            });
        }
        else {
            Collections.sort(summaries, new Comparator<TicketSummary>() {
                @Override
                public int compare(TicketSummary ticketSummary, TicketSummary ticketSummary2) {
                    // Ascending Duration, so the summary with the smallest timeToDeadline comes
                    // first.
                    return ticketSummary.timeToDeadline.compareTo(ticketSummary2.timeToDeadline);
                }
            });
        }

        return summaries.toArray(new TicketSummary[0]);
    }

    private void addSummary(Lottery2 tt) {
        LotteryGuiAdapter ltt = LotteryGuiFactory.createAdapter(tt);
        final TicketSummary ts = new TicketSummary();
        ts.lottery = tt;

        // jackpot is "0" when the current next jackpot is not positive, or when the start of the
        // next deadline's day is before LocalDateTime.now(). Otherwise jackpot is that jackpot.
        if (tt.getCurrentNextJackpot() > 0)
            if (ZoneTimeUtil.startOfDay(tt.getNextDeadline().toLocalDate()).isBefore(LocalDateTime.now()))
                ts.jackpot = "0";
            else
                ts.jackpot = Integer.toString(tt.getCurrentNextJackpot());
        else
            ts.jackpot = "0";

        ts.currencySymbol = tt.getCurrencySymbol();
        // timeToDeadline comes from getNextDrawingInfo, while deadline combines the upcoming
        // drawing date with that date's deadline time.
        ts.timeToDeadline = tt.getNextDrawingInfo();
        ts.deadline = LocalDateTime.of(tt.getUpcomingDrawingDate(), tt.getDeadlineInfo(tt.getUpcomingDrawingDate()));

        summaries.add(ts);
    }

}
