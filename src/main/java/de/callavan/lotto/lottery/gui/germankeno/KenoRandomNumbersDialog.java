/*
 * Small untitled dialog offering quick-pick buttons for 2 to 10 numbers. onCreate registers this
 * dialog as the click listener of every button, and onClick maps the button id to a count. The
 * count goes to the KenoPlayEditor, and then the dialog closes.
 */
package de.callavan.lotto.lottery.gui.germankeno;

import de.callavan.lotto.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;


import de.callavan.lotto.util.AppUtils;

/**
 * Dialog with buttons for quick pick.
 *
 */
	public class KenoRandomNumbersDialog extends Dialog implements View.OnClickListener {
	
	static {
		AppUtils.getClassTag(KenoRandomNumbersDialog.class);
	}

	/**
	 * Receives the chosen count through quickPick.
	 */
	private KenoPlayEditor listener;

	public KenoRandomNumbersDialog(Context context, KenoPlayEditor listener) {
		super(context);
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		int buttonId = v.getId();

		// Stays 0 for an unknown view id, in which case nothing happens and the dialog stays open.
		int ballCount = 0;
		
		if (buttonId == R.id.keno_random_numbers_2) {
			ballCount = 2;
		} else if (buttonId == R.id.keno_random_numbers_3) {
			ballCount = 3;
		} else if (buttonId == R.id.keno_random_numbers_4) {
			ballCount = 4;
		} else if (buttonId == R.id.keno_random_numbers_5) {
			ballCount = 5;
		} else if (buttonId == R.id.keno_random_numbers_6) {
			ballCount = 6;
		} else if (buttonId == R.id.keno_random_numbers_7) {
			ballCount = 7;
		} else if (buttonId == R.id.keno_random_numbers_8) {
			ballCount = 8;
		} else if (buttonId == R.id.keno_random_numbers_9) {
			ballCount = 9;
		} else if (buttonId == R.id.keno_random_numbers_10) {
			ballCount = 10;
		}
		
		if (ballCount > 0) {
			selectNumberCount(ballCount);
		}
	}

	/**
	 * Calls the editor first, then dismisses the dialog.
	 */
	private void selectNumberCount(int count) {
		listener.quickPick(count);
		dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keno_random_numbers_dialog);
		findViewById(R.id.keno_random_numbers_2).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_3).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_4).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_5).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_6).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_7).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_8).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_9).setOnClickListener(this);
		findViewById(R.id.keno_random_numbers_10).setOnClickListener(this);
	}
}
