/*
 * Server task that has LogReporter upload the logs, including a full report when the task's flag
 * is true (default false). It runs without preconditions.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import de.callavan.lotto.util.LogReporter;

import org.json.JSONObject;

/**
 * Uploads the app's log files to the log server; with requestLogFullReport also the prefs and
 * tickets.
 */
public class RequestLogTask extends ServerTask {

    public RequestLogTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }

    @Override
    public void execute() throws Exception {
        new LogReporter().uploadLogsToServer(getContext(), getTaskJson().optBoolean("requestLogFullReport", false));
    }

    @Override
    public boolean checkSpecialPreconditions() {
        return true;
    }
}
