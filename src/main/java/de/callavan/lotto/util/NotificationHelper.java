/*
 * Builds and posts a status bar notification from a JSON description in which every field is
 * optional and read with a default. showNotification takes the channel-based path on Android 8 and
 * later and the legacy path before that. Both paths share the same steps for title, launch target,
 * action buttons and big text. Only the legacy path sets priority and sound, and only the channel
 * path honours a requested channel, falling back to 6_lotto_misc. Each post also writes to Prefs:
 * the tab to show on launch, the creation time and the next notification id.
 */
package de.callavan.lotto.util;

import de.callavan.lotto.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import de.callavan.lotto.gui.NotificationSoundsActivity;

import org.json.JSONObject;

public class NotificationHelper {
  private static final String logTag = AppUtils.getClassTag(NotificationHelper.class);
  /**
   * Incremented for every launch intent so each one gets a distinct action string. Being static,
   * it is shared by all instances.
   */
  private static int requestCounter = 0;

  /**
   * Used before Android 8. There the channel id given to the builder has no effect, and sound,
   * priority and lights are set on the notification itself.
   */
  private void showLegacyNotification(JSONObject notification, Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Prefs prefs = Prefs.getInstance();
    String notificationTitle = notification.optString("notificationTitle");
    if (notificationTitle.isEmpty()) {
      // Without an explicit title, the title resource is chosen from Prefs: the light title wins
      // over the other two, then premium, otherwise free.
      int resId = prefs.getBoolean("premiumFeaturesActivated", false) ? R.string.notification_title_premium : R.string.notification_title_free;
      if (prefs.getBoolean("lightActivated", false)) {
        resId = R.string.notification_title_light;
      }

      notificationTitle = context.getString(resId);
    }

    String tabTagToDisplayOnLaunch = notification.optString("notificationSelectedTab");
    if (!tabTagToDisplayOnLaunch.isEmpty()) {
      // Stored under displayTabTagOnLaunch. An absent or empty field leaves any earlier value
      // unchanged.
      prefs.putString("displayTabTagOnLaunch", tabTagToDisplayOnLaunch);
      Log.d(logTag, "Tab to be used for app launch from notification = " + tabTagToDisplayOnLaunch);
    }

    prefs.putString("notificationCreationTime", new DayCalendar().toString());

    int smallIcon = notification.optBoolean("notificationColoredIcon", false) ? R.drawable.color_notification_icon : R.drawable.mono_notification_icon;
    // An icon of -1 together with an empty title means the action is absent. Either one alone is
    // enough to add the action, and -1 is then passed as the icon if none was given.
    int action1IconId = notification.optInt("notificationAction1Icon", -1);
    String action1Title = notification.optString("notificationAction1Title", "");
    String action1Redirect = notification.optString("notificationAction1Extra", "");
    int action2IconId = notification.optInt("notificationAction2Icon", -1);
    String action2Title = notification.optString("notificationAction2Title", "");
    String action2Redirect = notification.optString("notificationAction2Extra", "");
    androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "6_lotto_misc");
    builder.setSmallIcon(smallIcon);
    builder.setContentTitle(notificationTitle);

    builder.setContentText(notification.optString("notificationText", ""));
    Intent intent = createLaunchIntent(context, null, null);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    // When a first action exists, no content intent is set, so only the action buttons carry a
    // launch intent.
    if (action1IconId == -1 && action1Title.isEmpty())
      builder.setContentIntent(pendingIntent);
    builder.setAutoCancel(true);
    // Blue light, 500 ms on and 3000 ms off.
    builder.setLights(Color.BLUE, 500, 3000);
    if (action1IconId != -1 || !action1Title.isEmpty()) {
      // The redirect text travels as the extraNotificationLaunch extra. Request code 0 is reused
      // for every PendingIntent, so the distinct action from createLaunchIntent is what stops each
      // one from matching an earlier PendingIntent and reusing its extras.
      pendingIntent = PendingIntent.getActivity(context, 0, createLaunchIntent(context, "extraNotificationLaunch", action1Redirect), PendingIntent.FLAG_IMMUTABLE);
      builder.addAction(action1IconId, action1Title, pendingIntent);
    }
    if (action2IconId != -1 || !action2Title.isEmpty()) {
      pendingIntent = PendingIntent.getActivity(context, 0, createLaunchIntent(context, "extraNotificationLaunch", action2Redirect), PendingIntent.FLAG_IMMUTABLE);
      builder.addAction(action2IconId, action2Title, pendingIntent);
    }

    String bigText = notification.optString("notificationBigText");
    if (!bigText.isEmpty()) {
      androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
      bigTextStyle.bigText(bigText);
      builder.setStyle(bigTextStyle);
    }

    // Maximum priority and the alarm category let the notification play sound even while the
    // device is in priority mode.
    if (notification.optBoolean("notificationPriority", false)) {
      Log.dm(logTag, "Play sound, even if device is in priority mode (Android 5)");
      builder.setPriority(Notification.PRIORITY_MAX);
      builder.setCategory(Notification.CATEGORY_ALARM);
    }

    String soundString = notification.optString("notificationSoundNew");

    if (!soundString.isEmpty()) {
      // FORCE_SOUND uses the system default notification sound. USER_SOUND uses the sound stored
      // in soundGeneralInfo, and any other text is parsed as a sound. If parseSoundUri returns
      // null, no sound is set.
      if (soundString.equals("FORCE_SOUND")) {
        Log.i(logTag, "Playing default notification sound forced by server task!");
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      } else {
        if (soundString.equals("USER_SOUND"))
          soundString = prefs.getString("soundGeneralInfo", null);

        Uri soundUri = NotificationSoundsActivity.parseSoundUri(soundString, false);
        if (soundUri != null)
          builder.setSound(soundUri);
      }
    }

    // Each notification takes a fresh id from Prefs, starting at 1, so a new post does not replace
    // one that is still shown.
    int notificationId = prefs.getInt("nextNotificationId", 1);
    prefs.putInt("nextNotificationId", notificationId + 1);

    if (notificationManager != null) {
      notificationManager.notify(notificationId, builder.build());
      Log.i(logTag, "Notification \"" + notification.optString("notificationText", "") + "\" displayed.");
    } else
      Log.e(logTag, "notificationManager == null");
  }

  /**
   * On Android 8 and later, sound and importance belong to the channel, so this path sets neither.
   */
  private void showChannelNotification(JSONObject notification, Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager == null) {
      Log.e(logTag, "NotificationManager couldn't be retrieved. No Notification displayed.");
      return;
    }

    String channelId = notification.optString("notificationChannel", "6_lotto_misc");
    Log.dm(logTag, "channelId = " + channelId);
    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
    // An unknown requested channel falls back to 6_lotto_misc. If that channel is missing as well,
    // nothing is posted.
    if (notificationChannel == null) {
      if ("6_lotto_misc".equals(channelId)) {
        Log.e(logTag, "No NotificationChannel couldn't be retrieved for channelId = \"" + channelId + "\". No Notification displayed.");
        return;
      }

      Log.e(logTag, "No NotificationChannel couldn't be retrieved for channelId = \"" + channelId + "\". Retrying with channelId: 6_lotto_misc");
      channelId = "6_lotto_misc";
      notificationChannel = notificationManager.getNotificationChannel(channelId);
      if (notificationChannel == null) {
        Log.e(logTag, "No NotificationChannel couldn't be retrieved even for channelId = \"" + channelId + "\". No Notification displayed.");
        return;
      }
    }

    Prefs prefs = Prefs.getInstance();
    String notificationTitle = notification.optString("notificationTitle");
    if (notificationTitle.isEmpty()) {
      int resId = prefs.getBoolean("premiumFeaturesActivated", false) ? R.string.notification_title_premium : R.string.notification_title_free;
      if (prefs.getBoolean("lightActivated", false)) {
        resId = R.string.notification_title_light;
      }

      notificationTitle = context.getString(resId);
    }

    String tabTagToDisplayOnLaunch = notification.optString("notificationSelectedTab");
    if (!tabTagToDisplayOnLaunch.isEmpty()) {
      prefs.putString("displayTabTagOnLaunch", tabTagToDisplayOnLaunch);
      Log.d(logTag, "Tab to be used for app launch from notification = " + tabTagToDisplayOnLaunch);
    }

    prefs.putString("notificationCreationTime", new DayCalendar().toString());

    int smallIcon = notification.optBoolean("notificationColoredIcon", false) ? R.drawable.color_notification_icon : R.drawable.mono_notification_icon;
    int action1IconId = notification.optInt("notificationAction1Icon", -1);
    String action1Title = notification.optString("notificationAction1Title", "");
    String action1Redirect = notification.optString("notificationAction1Extra", "");
    int action2IconId = notification.optInt("notificationAction2Icon", -1);
    String action2Title = notification.optString("notificationAction2Title", "");
    String action2Redirect = notification.optString("notificationAction2Extra", "");
    androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, channelId);
    builder.setSmallIcon(smallIcon);
    builder.setContentTitle(notificationTitle);
    builder.setContentText(notification.optString("notificationText", ""));
    Intent intent = createLaunchIntent(context, null, null);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    if (action1IconId == -1 && action1Title.isEmpty())
      builder.setContentIntent(pendingIntent);
    builder.setAutoCancel(true);
    builder.setLights(Color.BLUE, 500, 3000);
    if (action1IconId != -1 || !action1Title.isEmpty()) {
      pendingIntent = PendingIntent.getActivity(context, 0, createLaunchIntent(context, "extraNotificationLaunch", action1Redirect), PendingIntent.FLAG_IMMUTABLE);
      builder.addAction(action1IconId, action1Title, pendingIntent);
    }
    if (action2IconId != -1 || !action2Title.isEmpty()) {
      pendingIntent = PendingIntent.getActivity(context, 0, createLaunchIntent(context, "extraNotificationLaunch", action2Redirect), PendingIntent.FLAG_IMMUTABLE);
      builder.addAction(action2IconId, action2Title, pendingIntent);
    }
    String bigText = notification.optString("notificationBigText");
    if (!bigText.isEmpty()) {
      androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
      bigTextStyle.bigText(bigText);
      builder.setStyle(bigTextStyle);
    }

    int notificationId = prefs.getInt("nextNotificationId", 1);
    prefs.putInt("nextNotificationId", notificationId + 1);
    notificationManager.notify(notificationId, builder.build());
    Log.i(logTag, "Notification \"" + notification.optString("notificationText", "") + "\" displayed.");
  }

  /**
   * Notification channels exist from API 26 (Android 8) on, and that decides between the two
   * builders.
   */
  public void showNotification(JSONObject notification, Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      showChannelNotification(notification, context);
    else
      showLegacyNotification(notification, context);
  }

  /**
   * Returns an intent for the main activity, found by class name, or null if that class cannot be
   * found. When extra1 is given, extra2 is stored under the key extra1.
   */
  private static Intent createLaunchIntent(Context context, String extra1, String extra2) {
    Intent intent;
    try {
      intent = new Intent(context, Class.forName("de.callavan.lotto.gui.LottoMainActivity"));
    } catch (ClassNotFoundException cnfe) {
      Log.e(logTag, "Finding class for name " + "de.callavan.lotto.gui.LottoMainActivity" + " failed.", cnfe);
      return null;
    }
    // CLEAR_TOP brings an existing main activity to the front and closes the activities above it,
    // instead of stacking another copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (extra1 != null) {
      intent.putExtra(extra1, extra2);
    }
    // Intents that differ only in their extras count as equal for PendingIntent. A unique action
    // per call stops Android from handing back an older PendingIntent with stale extras.
    intent.setAction("Action " + requestCounter++);
    return intent;
  }


}
