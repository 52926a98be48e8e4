package de.callavan.lotto.lottery.gui.minilotto;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.lotto.core.lottery.Lottery;
import app.resources2.IdRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

import f.a.a.b_2;

import java.util.Set;

public class MinilottoTicketReadOnlyActivity extends TicketReadOnlyActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored instance is closed instead of being rebuilt.
            finish();
            return;
        }
        // The layout must be set before bindTicket and the findViewById calls that follow.
        setContentView(LayoutRes.minilotto_ticket_readonly_view);
        bindTicket();

        // The additional-chances section only appears for double-jackpot tickets.
        if (!ticket.isDoubleJackpot()) {
            findViewById(IdRes.ticket_readonly_additional_chances_delimiter_line).setVisibility(View.GONE);
            findViewById(IdRes.ticket_readonly_additional_chances_header).setVisibility(View.GONE);
        }

        final TextView ticketWeekdays = (TextView) findViewById(IdRes.minilotto_ticket_view_weekdays);
        Set<b_2> weekdays = ticket.getWeekdays();
        // One weekday shows that day's name. Any other count, including empty, shows the all-days
        // text.
        if (weekdays.size() == 1) {
            b_2 day = weekdays.toArray(new b_2[1])[0];
            ticketWeekdays.setText(Lottery.getDayName(day));
        } else {
            ticketWeekdays.setText(StringRes.minilotto_ticket_read_only_all_days);
        }

        scrollToTop();
    }
}
