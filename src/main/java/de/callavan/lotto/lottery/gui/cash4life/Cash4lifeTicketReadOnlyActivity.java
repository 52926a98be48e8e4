package de.callavan.lotto.lottery.gui.cash4life;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.lottery.filter.Lottery2;
import app.resources2.IdRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;

import de.callavan.lotto.gui.TicketReadOnlyActivity;

import lib.time.core.Weekday;

import java.util.Set;

/**
 * Read-only view of a Cash4Life ticket, showing which weekday it plays.
 */
public class Cash4lifeTicketReadOnlyActivity extends TicketReadOnlyActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            super.finish();
            return;
        }
        this.setContentView(LayoutRes.cash4life_ticket_readonly_view);
        this.bindTicket();
        findViewById(IdRes.ticket_readonly_additional_chances_delimiter_line).setVisibility(View.GONE); 
        findViewById(IdRes.ticket_readonly_additional_chances_header).setVisibility(View.GONE); 
        TextView itemView = (TextView) findViewById(IdRes.cash4life_ticket_view_weekdays);
        Set<Weekday> selection = this.ticket.getWeekdays();
        // One weekday shows its name; any other count, including empty, shows the all-days text.
        if (selection.size() == 1) {
        	Weekday day = selection.toArray(new Weekday[1])[0];
        	itemView.setText(Lottery2.getDayName(day));
        } else {
            itemView.setText(StringRes.cash4life_ticket_read_only_all_days);
        }
        this.scrollToTop();
    }
}
