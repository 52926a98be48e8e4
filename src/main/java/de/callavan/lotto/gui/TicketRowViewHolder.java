package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.filter.Ticket;

/**
 * Contains the GUI fields of a row in the list of tickets for caching the
 * results of findViewById() calls.
 */
public class TicketRowViewHolder {

	// #region Fields

	protected View itemView;
	private TextView nameView;
	private TextView weekdaysView;
	private TextView validityPeriodView;
	private TextView playsView;
	private TextView durationWeeksView;
	private TextView identifierView;
	private TextView stateInfoView;
	private LinearLayout lottolandLine;
	private LinearLayout lotteryBar;
	
	// #endregion

	// #region Methods

	/**
	 * Creates a view holder for caching the id lookups.
	 * @param itemView The row in the list view containing a ticket. Different
	 *     for each row.
	 */
	public TicketRowViewHolder(View itemView) {
		// Child views are looked up on the first getter call and cached; they belong to this
		// itemView, so the holder is bound to one row view.
		this.itemView = itemView;
	}

	/**
	 * Has no effect in this class.
	 */
	public void bindTicket(Ticket ticket)
	{
	}
	
	/**
	 * @return the durationWeeksView
	 */
	public TextView getDurationWeeks() {
		// A lookup that finds nothing returns null and is repeated on the next call, as only
		// non-null results stay cached.
		if (durationWeeksView == null)
			durationWeeksView = (TextView) itemView
					.findViewById(R.id.tickets_row_duration_in_weeks);

		return durationWeeksView;
	}

	/**
	 * @return the lottolandLine
	 */
	public LinearLayout getLottolandLine() {
		if (lottolandLine == null) 
			lottolandLine = (LinearLayout) itemView.findViewById(R.id.lottoland_line);		
		return lottolandLine;
	}

	/**
	 * @return the identifierView
	 */
	public TextView getIdentifier() {
		if (identifierView == null) 
			identifierView = (TextView) itemView
					.findViewById(R.id.tickets_row_ll_identifier);
		return identifierView;
	}

	/**
	 * @return the stateInfoView
	 */
	public TextView getStateInfo() {
		if (stateInfoView == null) {
			stateInfoView = (TextView) itemView
					.findViewById(R.id.tickets_row_ll_state_info);
		}

		return stateInfoView;
	}

	/**
	 * @return the lottery bar of the row
	 */
	public LinearLayout getLotteryBar() {
		if (lotteryBar == null) {
			lotteryBar = (LinearLayout) itemView
					.findViewById(R.id.tickets_row_lottery_bar);
		}

		return lotteryBar;
	}

	/**
	 * @return the nameView
	 */
	public TextView getName() {
		if (nameView == null)
			nameView = (TextView) itemView.findViewById(R.id.tickets_row_name);

		return nameView;
	}

	/**
	 * @return the weekdaysView
	 */
	public TextView getParticipationWeekdays() {
		if (weekdaysView == null)
			weekdaysView = (TextView) itemView
					.findViewById(R.id.tickets_row_participation_weekdays);

		return weekdaysView;
	}

	public TextView getPlays() {
		if (playsView == null) 
			playsView = (TextView) itemView.findViewById(R.id.tickets_row_plays);

		return playsView;
	}

	/**
	 * @return the validityPeriodView
	 */
	public TextView getValidityPeriod() {
		if (validityPeriodView == null)
			validityPeriodView = (TextView) itemView
					.findViewById(R.id.tickets_row_validity_period);

		return validityPeriodView;
	}

	// #endregion

}
