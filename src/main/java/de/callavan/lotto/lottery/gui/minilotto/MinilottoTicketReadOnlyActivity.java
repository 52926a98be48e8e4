/*
 * Shows a saved Minilotto ticket without editing. The additional chances section appears only for
 * double jackpot tickets. The draw day line shows the single weekday's name, or the all-days text
 * in every other case.
 */
package de.callavan.lotto.lottery.gui.minilotto;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.lottery.filter.Lottery2;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

import org.threeten.bp.DayOfWeek;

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
        // The content view must be set before bindTicket and the findViewById calls below can find
        // their views.
        setContentView(R.layout.minilotto_ticket_readonly_view);
        bindTicket();

        if (!ticket.isDoubleJackpot()) {
            findViewById(R.id.ticket_readonly_additional_chances_delimiter_line).setVisibility(View.GONE);
            findViewById(R.id.ticket_readonly_additional_chances_header).setVisibility(View.GONE);
        }

        final TextView ticketWeekdays = findViewById(R.id.minilotto_ticket_view_weekdays);
        Set<DayOfWeek> weekdays = ticket.getWeekdays();
        // Any weekday count other than one shows the all-days text.
        if (weekdays.size() == 1) {
            DayOfWeek day = weekdays.toArray(new DayOfWeek[1])[0];
            ticketWeekdays.setText(Lottery2.getDayName(day));
        } else {
            ticketWeekdays.setText(R.string.minilotto_ticket_read_only_all_days);
        }

        scrollToTop();
    }
}
