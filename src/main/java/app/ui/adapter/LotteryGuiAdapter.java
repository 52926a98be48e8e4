package app.ui.adapter;

import app.lottery.filter.TicketResults;

/**
 * Access point for the GUI features of a lottery.
 */
public interface LotteryGuiAdapter {

	/**
	 * Returns the number of numbers played in one row for the current lottery.
	 */
	int getNumbersPerTicket();

	/**
	 * Obtains lottery-specific texts to be shown on the ticket overview screen.
	 */
	String getTicketText(TicketResults tipResults);

	/**
	 * Returns the number of bonus numbers bought within one row.
	 */
	int getTicketBonusCount(TicketResults tipResults);

	/**
	 * Returns the statistics view of this lottery.
	 */
	TicketRowBase getStatisticsView();

	/**
	 * Returns the factory that configures the participation dialog of this lottery.
	 */
	ParticipationDialogFactory getDialogFactory();

	/**
	 * Returns the lottery-specific drawing details presentation.
	 */
	DrawingDetailsAdapter getDetailsAdapter();
}
