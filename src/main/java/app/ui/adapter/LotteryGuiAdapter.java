package app.ui.adapter;

import app.lottery.filter.TicketResults;

/**
 * Access point for the GUI features of a lottery.
 */
public interface LotteryGuiAdapter {

	/**
	 * Returns the colour resource of the lottery's bar.
	 */
	int getLotteryBarColor();

	/**
	 * Obtains lottery-specific texts to be shown on the ticket overview screen.
	 */
	String getTicketText(TicketResults tipResults);

	/**
	 * Returns the colour resource of a ticket's bar for its results.
	 */
	int getTicketBarColor(TicketResults tipResults);

	/**
	 * Returns the lottery's ticket type: rows, editors and play dialogs.
	 */
	TicketRowBase getGameFactory();

	/**
	 * Returns the factory that configures the participation dialog of this lottery.
	 */
	ParticipationDialogFactory getDialogFactory();

	/**
	 * Returns the lottery-specific drawing details presentation.
	 */
	DrawingDetailsAdapter getDetailsAdapter();
}
