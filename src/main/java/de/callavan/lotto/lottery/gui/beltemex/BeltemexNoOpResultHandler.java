/*
 * Turns off participation dialogs for Beltemex: isDialogEnabled reports false and createDialog
 * returns null.
 */
package de.callavan.lotto.lottery.gui.beltemex;

import android.app.Activity;
import android.app.Dialog;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.ui.adapter.ParticipationDialogFactory;

public final class BeltemexNoOpResultHandler
extends ParticipationDialogFactory {
	
	@Override
	public Dialog createDialog(Activity context, Play play, Drawing drawing) {
		return null;
	}

	@Override
	public boolean isDialogEnabled() {
		return false;
	}

}
