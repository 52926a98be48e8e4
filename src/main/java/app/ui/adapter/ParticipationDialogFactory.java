package app.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.lottery.filter.TicketResults;

import de.callavan.lotto.gui.ParticipationActivity;
import de.callavan.lotto.gui.ParticipationAdapter;
import de.callavan.lotto.util.AppUtils;

/**
 * Provides a factory for the participation view and dialog of a lottery.
 */
public abstract class ParticipationDialogFactory {
	/**
	 * Returns true by default.
	 */
	public boolean isDialogEnabled() {
		return true;
	}

	/**
	 * Creates a participation view with default implementation. Allows to override in subclasses.
	 */
	public ParticipationAdapter createParticipationView(ParticipationActivity activity, TicketResults holder) {
		return new ParticipationAdapter(activity, holder);
	}

	public String getParticipationName(TicketResults ticket) {
		// Uses the description of the lottery behind the ticket's lottery reference.
		return ticket.getDrawing().getLottery().getDescription();
	}

	public abstract Dialog createDialog(Activity activity, Play play, Drawing drawing);

	/**
	 * Returns 7 below medium density or when large text is on, and 8 otherwise.
	 */
	protected int getTicketDigitCount(Context context) {
		if ( !AppUtils.isMediumDensityOrHigher() ) {
			return 7;
		}
		if ( !AppUtils.isLargeTextEnabled(context) ) {
			return 8;
		}
		return 7;
	}
}
