/*
 * Caches the child widgets of a winnings list row, looking each one up by id under the row's root
 * view on first use. Rows built without a ticket return null from getIcon and getTicketName
 * without any lookup, so callers must handle null for those two.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.TicketResults;

public class WinningsRowHolder {
	/**
	 * Protected, so subclasses can look up more children under the same root.
	 */
	protected View view;
	private LinearLayout lotteryBar;
	private TextView ticketName;
	private TextView lotteryName;
	private TextView drawingDate;
	private TextView winnings;
	private TextView prices;
	private LinearLayout delimiterLine;
	private ImageView icon;
	/**
	 * False for rows without ticket columns. It decides whether the ticket name and icon getters
	 * look anything up at all.
	 */
	private boolean withTicket;

    public WinningsRowHolder(View view, boolean withTicket) {
        this.view = view;
        this.withTicket = withTicket;
    }

    public LinearLayout getDelimiterLine() {
		if (this.delimiterLine == null) {
			this.delimiterLine = (LinearLayout) this.view
					.findViewById(R.id.winnings_row_delimiter_line);
		}
		return this.delimiterLine;
	}

	public TextView getDrawingDate() {
		if (this.drawingDate == null) {
			this.drawingDate = (TextView) this.view
					.findViewById(R.id.winnings_row_drawing_date);
		}
		return this.drawingDate;
	}

	public ImageView getIcon() {
        if (! withTicket) return null;

		if (this.icon == null) {
			this.icon = (ImageView) this.view
					.findViewById(R.id.winnings_row_icon);
		}
		return this.icon;
	}

	public LinearLayout getLotteryBar() {
		if (this.lotteryBar == null) {
			this.lotteryBar = (LinearLayout) this.view
					.findViewById(R.id.winnings_row_lottery_bar);
		}
		return this.lotteryBar;
	}

	public TextView getLotteryName() {
		if (this.lotteryName == null) {
			this.lotteryName = (TextView) this.view
					.findViewById(R.id.winnings_row_lottery_name);
		}
		return this.lotteryName;
	}

	public TextView getPrices() {
		if (this.prices == null) {
			this.prices = (TextView) this.view
					.findViewById(R.id.winnings_row_prices);
		}
		return this.prices;
	}

	public TextView getTicketName() {
        if (! withTicket) return null;

		if (this.ticketName == null) {
			this.ticketName = (TextView) this.view
					.findViewById(R.id.winnings_row_ticket_name);
		}
		return this.ticketName;
	}

	public TextView getWinnings() {
		if (this.winnings == null) {
			this.winnings = (TextView) this.view
					.findViewById(R.id.winnings_row_winnings);
		}
		return this.winnings;
	}

    public void bind(TicketResults ticketResults) {
	}
}
