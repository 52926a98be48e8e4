/*
 * Toggles a blink flag for three seconds for a LottoListFragment. The timer starts itself when
 * built, and each half-second tick flips blinkOn and asks the owner to refresh its options menu,
 * which can read getBlinkOn. Finishing clears running.
 */
package de.callavan.lotto.gui;

import android.os.CountDownTimer;
import android.os.Handler;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class BlinkTimer extends CountDownTimer {

	private static final String TAG = AppUtils.getClassTag(BlinkTimer.class);

	private boolean blinkOn;
	private boolean running;
	private LottoListFragment owner;

	public BlinkTimer(LottoListFragment owner) {
		super(3000L, 500L);
		
		this.owner = owner;
		
		start();
		setRunning(true);
	}

	private void toggleBlink() {
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				blinkOn = !blinkOn;
				owner.refreshOptionsMenu();
			}});
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "CountDownTimer finished.");
		setRunning(false);
		// Set to true so that the posted toggle below flips it to false, so the blink always ends
		// off, however many ticks ran.
		blinkOn = true;
		toggleBlink();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Log.i(TAG, "onTick()");
		toggleBlink();
	}
	
	public synchronized boolean getRunning() {
		return running;
	}
	
	public boolean getBlinkOn() {
		return blinkOn;
	}

	public synchronized void setRunning(boolean v) {
		this.running = v;
	}

}
