package de.callavan.lotto.lottery.gui.brilelia;

import android.app.Activity;

import app.lottery.filter.Lottery2;

import de.callavan.lotto.gui.PlayNowDialog;

/**
 * Quick-tip dialog of German Lotto; BrileLia.generateTips gives the ticket its random 7-digit
 * number.
 */
public class BrileLiaTicketInfo extends PlayNowDialog {

	public BrileLiaTicketInfo(Activity activity, Lottery2 lottery) {
		super(activity, lottery);
	}
}
