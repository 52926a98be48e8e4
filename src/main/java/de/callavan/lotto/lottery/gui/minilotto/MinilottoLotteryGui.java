/*
 * Binds the Minilotto screens to the shared lottery GUI interface: the bar colour, the ticket row
 * renderer, the participation dialog factory and the drawing details adapter. Ticket text is the
 * lottery description, and the ticket bar always uses the lottery colour.
 */
package de.callavan.lotto.lottery.gui.minilotto;

import de.callavan.lotto.R;

import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;

public class MinilottoLotteryGui implements LotteryGuiAdapter {
    @Override
    public int getLotteryBarColor() {
        return R.color.drawings_lottery_bar_minilotto;
    }

    @Override
    public TicketRowBase getGameFactory() {
        return new MinilottoTicketRenderer();
    }

    @Override
    public ParticipationDialogFactory getDialogFactory() {
        return new MinilottoDialogFactory();
    }

    @Override
    public DrawingDetailsAdapter getDetailsAdapter() {
        return new MinilottoDrawingDetails();
    }

    @Override
    public String getTicketText(TicketResults ticketResults) {
        // The text depends only on the ticket's lottery and not on its results.
        return ticketResults.getTicket().getLottery().getDescription();
    }

    /**
     * Returns the same value as getLotteryBarColor.
     */
    @Override
    public int getTicketBarColor(TicketResults ticketResults) {
        return getLotteryBarColor();
    }
}
