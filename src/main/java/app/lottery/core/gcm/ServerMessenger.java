/*
 * Builds JSON messages (log entries, advertising id events, GCM test requests) and uploads them to
 * up to two configured servers through FileUploader. sendToServers is the shared sink: each server
 * with a non-blank URL is tried on its own, and the failures are rethrown only after both
 * attempts, as the settings decide. Log and test messages pass through setMessageAndSend, which
 * stores the text in the message field and sends it inline or on a new thread, with errors only
 * logged. sendAdEvent calls sendToServers directly on the caller's thread, so its exceptions reach
 * the caller.
 */
package app.lottery.core.gcm;

import android.os.Build;

import app.settings.AppSettings;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.FileUploader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessenger {

    private static final String TAG = AppUtils.getClassTag(ServerMessenger.class);

    /**
     * Holds the text last given to setMessageAndSend; sendPending reads it, possibly later on a
     * background thread. A later call on the same instance replaces it.
     */
    private String message;

    /**
     * Sends a message to the primary and the secondary GCM server, where configured. A failure is rethrown
     * only if the settings ask for it.
     */
    @SneakyThrows
    public void sendToServers(String content, final String type) {
        // Try 1st GCM server
        String server1Url = AppSettings.getGcmServer1Url();
        // Errors are held back so that a failure on the first server does not stop the attempt on
        // the second.
        Exception error1 = null, error2 = null;
        // A null or blank URL skips that server. If both are blank, nothing is sent and nothing is
        // thrown.
        if (server1Url != null && server1Url.trim().length() > 0) {
            try {
                FileUploader uploader = new FileUploader();
                uploader.setConnectTimeoutSeconds(AppSettings.getGcmServer1ConnectTimeout());
                uploader.setReadTimeoutSeconds(AppSettings.getGcmServer1ReadTimeout());
                // content.getBytes() uses the platform default charset, and a null type is sent as
                // an empty string.
                uploader.upload(server1Url, content.getBytes(), type == null ? "" : type, "");
            } catch (Exception ex) {
                error1 = ex;
                Log.e(TAG, "Sending msg to primary acme GCM server failed: " + content, ex);
            }
        }
        // Try 2nd GCM server
        String server2Url = AppSettings.getGcmServer2Url();
        if (server2Url != null && server2Url.trim().length() > 0) {
            try {
                FileUploader uploader = new FileUploader();
                uploader.setConnectTimeoutSeconds(AppSettings.getGcmServer2ConnectTimeout());
                uploader.setReadTimeoutSeconds(AppSettings.getGcmServer2ReadTimeout());
                uploader.upload(server2Url, content.getBytes(), type == null ? "" : type, "");
            } catch (Exception ex) {
                error2 = ex;
                Log.e(TAG, "Sending msg to secondary acme GCM server failed: " + content, ex);
            }
        }
        // @SneakyThrows lets the checked exception be thrown without a throws clause. If both
        // servers failed and both flags are set, only the first server's error is thrown.
        if (error1 != null && AppSettings.isGcmServer1ThrowException()) {
            throw error1;
        }
        if (error2 != null && AppSettings.isGcmServer2ThrowException()) {
            throw error2;
        }
    }

    /**
     * Shorthand that always sends asynchronously.
     */
    public void sendLogMsg(String logMsgType, String logMsgText, String noReportPref, String... logMsgCols) {
        sendLogMessage(logMsgType, logMsgText, true, noReportPref, logMsgCols);
    }

    public void sendLogMessage(String logMsgType, String logMsgText, boolean async, String noReportPref, String... logMsgCols) {
        // This check runs before anything else, and the exception reaches the caller rather than
        // being logged. Zero columns are allowed and give an empty JSON array.
        if (logMsgCols.length > 5) {
            throw new IllegalArgumentException("Too many logMsgCols provided. Allowed: 5, provided: " + logMsgCols.length);
        }
        Prefs prefs = Prefs.getInstance();
        // noReportPref names a boolean pref that suppresses the message when true. A null name
        // skips the check.
        if (noReportPref != null && prefs.getBoolean(noReportPref, false)) {
            // client-based block based on preferences
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            // Add message details
            msg.put("msgType", "sendLogMsg");
            msg.put("msgVersion", 1);
            // Falls back to "" when no installation id has been created yet.
            msg.put("logMsgInstallationId", prefs.getString("installationId", ""));
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            msg.put("logMsgDevice", deviceName);
            msg.put("logMsgAndroidVersion", Build.VERSION.RELEASE);
            msg.put("logMsgType", logMsgType);
            msg.put("logMsgText", logMsgText);

            JSONArray cols = new JSONArray();
            for (String col : logMsgCols) {
                cols.put(col);
            }
            msg.put("logMsgCols", cols);


        } catch (JSONException jsonException) {
            Log.e(TAG, "Creating JSON Log msg failed.", jsonException);
            return;
        }
        try {
            setMessageAndSend(msg.toString(), async);
        } catch (Exception ex) {
            Log.e(TAG, "Sending Log msg to acme GCM server failed.");
        }
    }

    /**
     * Sends advertising id info to the GCM server.
     */
    public void sendAdEvent(String adId, String oldAdId, boolean adTrackingLimited, int adOldVersionCode,
                              boolean isLlPlayer, long lastLlBaseResponse) throws JSONException {
        // Unlike the other senders, this one runs on the caller's thread. JSONException and any
        // server error that sendToServers rethrows both propagate.
        Prefs prefs = Prefs.getInstance();

        JSONObject msg = new JSONObject();

        // Add message details
        msg.put("msgType", "sendAdMsg");
        msg.put("msgVersion", 1);
        msg.put("adMsgAdId", adId);
        msg.put("adMsgOldAdId", oldAdId);
        msg.put("adMsgTrackingLimited", adTrackingLimited);
        msg.put("msgAppName", "LOTTO");
        msg.put("msgAppVariant", AppUtils.getEditionName());
        msg.put("adMsgAppVersion", adOldVersionCode);
        msg.put("adMsgInstallationId", prefs.getString("installationId", ""));
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        msg.put("adMsgDevice", deviceName);
        msg.put("adMsgAndroidVersion", Build.VERSION.RELEASE);
        msg.put("adMsgAndroidSdkVersion", Build.VERSION.SDK_INT);
        msg.put("adMsgLlPlayer", isLlPlayer);
        msg.put("adMsgLastLlDelivery", lastLlBaseResponse);

        sendToServers(msg.toString(), null);
    }

    /**
     * Always asynchronous. Errors raised while building or starting the send are logged and
     * dropped.
     */
    public void sendGcmTestRequest(String gcmId, String installationId) {
        try {
            JSONObject msg = new JSONObject();
            // Add message details
            msg.put("msgType", "sendGcmTestRequestMsg");
            msg.put("gcmTestGcmId", gcmId);
            msg.put("gcmTestInstallationId", installationId);
            // Request time in epoch milliseconds, taken when the message is built.
            msg.put("gcmTestRequestTime", System.currentTimeMillis());
            setMessageAndSend(msg.toString(), true);
        } catch (Exception ex) {
            Log.e(TAG, "Sending the GCM test request msg failed", ex);
        }
        // if failing it is ok, swallow
    }

    /**
     * The text is stored before any thread starts, so sendPending always finds it set.
     */
    private void setMessageAndSend(String msg, boolean async) {
        this.message = msg;

        if (async) {
            new Thread() {
                @Override
                public void run() {
                    sendPending();
                }
            }.start();
        } else {
            sendPending();
        }
    }

    /**
     * Logs and swallows every failure, so an asynchronous send never reports errors back.
     */
    private void sendPending() {
        try {
            sendToServers(message, null);
        } catch (Exception ex) {
            Log.e(TAG, "Sending msg to acme GCM server failed: " + message, ex);
        }
    }

}
