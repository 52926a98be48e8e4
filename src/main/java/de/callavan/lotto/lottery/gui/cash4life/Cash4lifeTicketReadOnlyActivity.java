/*
 * Shows a saved cash4life ticket read-only. It binds the ticket to its own layout, hides the
 * additional-chances header and its divider line, and shows which weekdays the ticket plays.
 */
package de.callavan.lotto.lottery.gui.cash4life;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.lottery.filter.Lottery2;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

import org.threeten.bp.DayOfWeek;

import java.util.Set;

public class Cash4lifeTicketReadOnlyActivity extends TicketReadOnlyActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is closed rather than restored.
        if (savedInstanceState != null) {
            super.finish();
            return;
        }
        this.setContentView(R.layout.cash4life_ticket_readonly_view);
        this.bindTicket();
        findViewById(R.id.ticket_readonly_additional_chances_delimiter_line).setVisibility(View.GONE); 
        findViewById(R.id.ticket_readonly_additional_chances_header).setVisibility(View.GONE); 
        TextView itemView = findViewById(R.id.cash4life_ticket_view_weekdays);
        Set<DayOfWeek> selection = this.ticket.getWeekdays();
        // Only a single day shows its name. Any other count, including an empty set, shows the
        // all-days text.
        if (selection.size() == 1) {
        	DayOfWeek day = selection.toArray(new DayOfWeek[1])[0];
        	itemView.setText(Lottery2.getDayName(day));
        } else {
            itemView.setText(R.string.cash4life_ticket_read_only_all_days);
        }
        this.scrollToTop();
    }
}
