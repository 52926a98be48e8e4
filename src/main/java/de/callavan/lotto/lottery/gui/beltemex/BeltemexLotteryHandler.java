package de.callavan.lotto.lottery.gui.beltemex;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.beltemex.BelteMexTicket;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.TicketRowBase;
import de.callavan.lotto.gui.PlayEditor;
import de.callavan.lotto.gui.PlayNowDialog;
import de.callavan.lotto.gui.TicketRowViewHolder;

/**
 * Row binding and activity routing for Beltemex tickets in the ticket list.
 */
public final class BeltemexLotteryHandler
extends TicketRowBase {
	
	@Override
	public Class<BeltemexTicketActivity> getEntryClass(Ticket ticket) {
		return BeltemexTicketActivity.class;
	}
	
	@Override
	public Class<BeltemexTicketReadOnlyActivity> getTargetClass() {
		return BeltemexTicketReadOnlyActivity.class;
	}

	/**
	 * Beltemex has no edit handler; any call throws.
	 */
	@Override
	public PlayEditor createActionHandler(Activity activity, Ticket ticket, int playIndex,
					LinearLayout layout, Button saveButton, Button playTypeButton) {
		throw new IllegalStateException("getEditPlayContentHandler() shouldn't be called for Beltemex");
	}

	@Override
	public PlayNowDialog newDetailView(Activity activity, Lottery2 lottery) {
		return new BeltemexHelpDialog(activity);
	}

	/**
	 * The ticket must be an BelteMexTicket, or the cast below throws ClassCastException.
	 */
	@Override
	public void bindRow(Context con, Ticket ticket, View v, TicketRowViewHolder holder, boolean showTicketType) {
		TextView bonusBallsView = holder.getParticipationWeekdays();
		// Beltemex rows show no weekdays, so any text left from a recycled row is cleared.
		bonusBallsView.setText("");
		
		// The duration column is filled only for tickets due for play and blanked otherwise, so
		// recycled rows keep no stale text.
		if (ticket.isDueForPlay())
			applyExpiryStyle(con, holder.getDurationWeeks(), ticket);
		else
			holder.getDurationWeeks().setText("");
		
		holder.getPlays().setText(
				Texts.formatText(R.string.beltemex_tickets_list_adapter_plays_text, 
						              BeltemexShareText.formatShareText(((BelteMexTicket) ticket).getShareDivisor())));
	}
}
