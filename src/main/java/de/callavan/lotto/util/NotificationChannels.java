/*
 * Registers the app's six notification channels on Android 8 and later, after deleting the channel
 * with the id "lotto_misc" if it is present. Each channel is created only when its id is missing,
 * so repeated calls leave existing channels as they are. The display name read from Texts is
 * therefore set only when this code first creates a channel, and later calls do not refresh it.
 * All six channels use high importance.
 */
package de.callavan.lotto.util;

import de.callavan.lotto.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.lottery.filter.Texts;

/**
 * On Android 8+ (API 26) users can disable / enable notifications by channels.
 * "Bin ich schon reich" has the following channels.
 */
public class NotificationChannels {
   
    /**
     * Returns at once below API 26, where NotificationChannel and the channel methods of
     * NotificationManager do not exist.
     */
    public static void createChannels(Context context) {
        // create android channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // only-Android 8+ feature
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; in that case nothing is created or deleted, and only
        // an error is logged.
        if (notificationManager == null) {
            android.util.Log.e("Lotto", "createChannelsIfNotExist: notificationManager = null");
            return;
        }

        // delete old channel if exists
        if (notificationManager.getNotificationChannel("lotto_misc") != null) {
            // Deleting drops the old channel together with any settings the user made for it.
            notificationManager.deleteNotificationChannel("lotto_misc");
        }

        // The same check-then-create step repeats for each numbered id below, so the text lookup
        // happens only for a channel that is missing.
        if (notificationManager.getNotificationChannel("1_lotto_small_win") == null) {
            NotificationChannel channel1 = new NotificationChannel("1_lotto_small_win",
                    Texts.getText(R.string.noti_channel_small_win_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel1);
        }

        if (notificationManager.getNotificationChannel("2_lotto_big_win") == null) {
            NotificationChannel channel2 = new NotificationChannel("2_lotto_big_win",
                    Texts.getText(R.string.noti_channel_big_win_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel2);
        }

        if (notificationManager.getNotificationChannel("3_lotto_no_win") == null) {
            NotificationChannel channel3 = new NotificationChannel("3_lotto_no_win",
                    Texts.getText(R.string.noti_channel_no_win_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel3);
        }

        if (notificationManager.getNotificationChannel("4_lotto_expired") == null) {
            NotificationChannel channel4 = new NotificationChannel("4_lotto_expired",
                    Texts.getText(R.string.noti_channel_expired_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel4);
        }

        if (notificationManager.getNotificationChannel("5_svr_msg") == null) {
            NotificationChannel channel5 = new NotificationChannel("5_svr_msg",
                    Texts.getText(R.string.noti_channel_srv_msg_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel5);
        }

        if (notificationManager.getNotificationChannel("6_lotto_misc") == null) {
            NotificationChannel channel6 = new NotificationChannel("6_lotto_misc",
                    Texts.getText(R.string.noti_channel_misc_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel6);
        }
    }

}
