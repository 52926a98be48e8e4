/*
 * Reveals a view with a delayed scale-up animation. The view is hidden first, and then a Handler
 * posts a runnable that makes it visible and grows it from its centre. When the "espressoMode"
 * preference is true, the view is shown at once, with no delay and no animation. Floating action
 * buttons use show() and hide(); other views switch between VISIBLE and GONE.
 */
package de.callavan.lotto.gui;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.callavan.lotto.util.Prefs;

public class AnimatedViewHelper
{
	public void showView(View viewToAnimate)
	{
		// The defaults are a 1000 ms animation that starts 100 ms after the call.
		showViewDelayed(viewToAnimate, 1000, 100);
	}

	public void showViewDelayed(View viewToAnimate, int duration, int delayMillis)
	{
		boolean testMode = Prefs.getInstance().getBoolean("espressoMode", false);

		if (testMode)
		{
			applyVisibility(viewToAnimate, true);
		}
		else
		{
			applyVisibility(viewToAnimate, false);

			// A no-argument Handler binds to the calling thread's Looper, so the caller must be on
			// a thread with a Looper, normally the UI thread.
			new Handler().postDelayed(new ShowViewRunnable(viewToAnimate, duration), delayMillis);
		}
	}

	private static void applyVisibility(View viewToAnimate, boolean visible)
	{
		if (viewToAnimate instanceof FloatingActionButton)
		{
			if (visible)
			{
				((FloatingActionButton) viewToAnimate).show();
			}
			else
			{
				((FloatingActionButton) viewToAnimate).hide();
			}
		}
		else
		{
			viewToAnimate.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private static class ShowViewRunnable implements Runnable
	{
		private View viewToAnimate;

		private int duration;

		ShowViewRunnable(View viewToAnimate, int duration)
		{
			this.viewToAnimate = viewToAnimate;

			this.duration = duration;
		}

		@Override
		public void run()
		{
			applyVisibility(viewToAnimate, true);

			// Scales both axes from 0 to 1, with the pivot at 0.5 of the view's own width and
			// height, which is its centre.
			Animation myFadeInAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			myFadeInAnimation.setDuration(duration);

			viewToAnimate.clearAnimation();

			viewToAnimate.startAnimation(myFadeInAnimation);
		}
	}
}
