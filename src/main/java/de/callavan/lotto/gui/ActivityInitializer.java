/*
 * Sets up an activity when it starts. Its only step creates the notification channels through
 * NotificationChannels, with the activity as context.
 */
package de.callavan.lotto.gui;

import android.app.Activity;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.NotificationChannels;

public class ActivityInitializer
{
	static
	{
		AppUtils.getClassTag(ActivityInitializer.class);
	}

	public static void initialize(Activity activity)
	{
		initializeUtils(activity);
	}

	private static void initializeUtils(Activity activity)
	{
		NotificationChannels.createChannels(activity);
	}
}
