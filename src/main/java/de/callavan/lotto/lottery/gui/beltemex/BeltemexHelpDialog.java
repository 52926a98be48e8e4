package de.callavan.lotto.lottery.gui.beltemex;

import android.app.Activity;
import android.os.Bundle;

import app.beltemex.Beltemex;
import de.callavan.lotto.gui.LottolandDeliveryDialog;
import de.callavan.lotto.gui.PlayNowDialog;

/**
 * Help entry for Beltemex, bound to the Beltemex lottery instance.
 */
public final class BeltemexHelpDialog
extends PlayNowDialog
{
	public BeltemexHelpDialog(Activity activity)
	{
		super(activity, Beltemex.Companion.getInstance());
	}

	/**
	 * Instead of building dialog content, this opens the delivery activity for the lottery.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LottolandDeliveryDialog.startDeliveryActivity(getContext(), lottery, true);
		// dismiss() does nothing before the dialog shows: closed once shown, not left empty on screen
		setOnShowListener(dialog -> dismiss());
	}
}
