/*
 * TextView that blinks by switching its visibility every 500 ms while its window is visible. A
 * Runnable posted again and again on a Handler does the switching. Window visibility changes start
 * and stop that loop. setBlinking(false) makes the next step show the view steadily.
 */
package de.callavan.lotto.gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import de.callavan.lotto.util.AppUtils;

/**
 * A TextView which has the ability to blink
 * 
 */
public class BlinkingTextView extends TextView {

	static {
		AppUtils.getClassTag(BlinkingTextView.class);
	}

	private boolean blinking;
	private boolean stopRequested;
	private boolean blinkOn;
	private boolean running;
	private Handler handler;
	private BlinkRunnable blinkTask;
	
	private class BlinkRunnable implements Runnable {

		@Override
		public void run() {
			// A step that runs after the window is hidden does nothing and posts nothing more,
			// which ends the loop.
			if (!running) {
				return;
			}
			if (blinking) {
				setVisibility(blinkOn ? View.INVISIBLE : View.VISIBLE);
				if (stopRequested && blinkOn) {
					blinking = false;
					stopRequested = false;
				} else {
					blinkOn = !blinkOn;
				}
			} else {
				setVisibility(View.VISIBLE);
			}
            try {
                // Removing pending copies before posting keeps only one step queued, so extra
                // posts do not speed up the blinking.
                handler.removeCallbacks(this);
            } catch(Exception e) {}
			handler.postDelayed(this, 500);
		}
		
	}
	
	public BlinkingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			running = true;
			blinkOn = false;
			handler = new Handler();
			if (blinkTask == null) {
				blinkTask = new BlinkRunnable();
			}
			handler.post(blinkTask);
		} else {
			running = false;
            try {
                handler.removeCallbacks(blinkTask);
            } catch(Exception e) {}
		}
	}

	public void setBlinking(boolean blinking) {
		this.blinking = blinking;
		if (blinking) {
			// Turning blinking on clears any pending stop request.
			stopRequested = false;
		}
	}

    /**
     * Start a scaling animation for this view.
     */
    public void startScaleAnimation() {
        Animation a = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(700);

        this.startAnimation(a);
    }


}
