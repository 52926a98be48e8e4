/*
 * Connects Minilotto tickets in the ticket list to their screens: the read-only activity, the edit
 * activity and a seven-column play editor with animation. A ticket that runs on all seven weekdays
 * shows a single all-days text in place of the shared day listing, both in the draw days text and
 * in the list row.
 */
package de.callavan.lotto.lottery.gui.minilotto;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;

import de.callavan.lotto.gui.BaseActivity;
import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.TicketRowViewHolder;

public class MinilottoTicketRenderer extends TicketRowBase {

    @Override
    public Class<? extends BaseActivity> getTargetClass() {
        return MinilottoTicketReadOnlyActivity.class;
    }

    @Override
    public Class<? extends BaseActivity> getEntryClass(final Ticket ticket) {
        return MinilottoTicketActivity.class;
    }

    @Override
    public PlayEditor createActionHandler(final Activity activity, final Ticket ticket, final int playIndex,
                                          final LinearLayout layout, final Button saveButton, final Button playTypeButton) {
        // Seven columns with the animation shown.
        return new MinilottoTicketPanel(activity, ticket, playIndex, layout, 7, saveButton, true);
    }

    @Override
    public String getDrawDaysText(final Ticket ticket) {
        // With fewer than seven weekdays the shared text is used. In the else branch the size is
        // 7, so the all-days text is returned.
        if (ticket.getWeekdays().size() != 7)
            return super.getDrawDaysText(ticket);
        else {
            return (ticket.getWeekdays().size() == 7) ? Texts
                    .getText(R.string.minilotto_ticket_renderer_all_days) : null;
        }
    }

    @Override
    public void bindRow(final Context context, final Ticket item, final View positionView,
                        final TicketRowViewHolder ticketRowViewHolder, final boolean showTicketType) {
        super.bindRow(context, item, positionView, ticketRowViewHolder, showTicketType);
        // The row is filled by the base first; for seven weekdays only the weekday text is then
        // replaced.
        if (item.getWeekdays().size() != 7) {
            return;
        }
        ticketRowViewHolder.getParticipationWeekdays().setText(R.string.minilotto_ticket_renderer_all_days);
    }
}
