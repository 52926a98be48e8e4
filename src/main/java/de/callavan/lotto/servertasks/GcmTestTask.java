/*
 * Server task that shows its own JSON as a notification and has no preconditions.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import de.callavan.lotto.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a push test request (sendGcmTestRequestMsg): shows its notification on
 * the server message channel.
 */
public class GcmTestTask extends ServerTask {

    public GcmTestTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }

    @Override
    public void execute() throws JSONException {
        JSONObject notification = getTaskJson();
        // Keeps a channel the server sent and fills in 5_svr_msg only when none is given.
        notification.put("notificationChannel", notification.optString("notificationChannel", "5_svr_msg"));
        new NotificationHelper().showNotification(notification, getContext());
    }

    @Override
    public boolean checkSpecialPreconditions() {
        return true;
    }
}
