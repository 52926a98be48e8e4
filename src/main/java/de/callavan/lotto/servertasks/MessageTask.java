/*
 * Shows a notification built from the server task JSON, with all content taken from that JSON by
 * NotificationHelper; the task has no extra preconditions.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import de.callavan.lotto.util.NotificationHelper;

import org.json.JSONObject;

public class MessageTask extends ServerTask {

    public MessageTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }

    @Override
    public void execute() {
        new NotificationHelper().showNotification(getTaskJson(), getContext());
    }

    @Override
    public boolean checkSpecialPreconditions() {
        return true;
    }
}
