/*
 * Decides whether the GCM registration id stored in prefs has to be reported to the server, then
 * builds a JSON registration message and hands it to ServerMessenger. register reads the current
 * id into registrationId and compares it with the last id sent, which gives the action INITIAL,
 * CHANGED or REFRESH. sendRegistration then builds registrationMessage from that field and sends
 * it on a new thread or on the caller's thread. Only a send that returns normally writes the sent
 * id and time back to prefs, and the next register call reads those values, so register must run
 * before sendRegistration.
 */
package app.lottery.core.gcm;

import android.os.Build;

import app.settings.AppSettings;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks and sends the GCM Id to the GCM server.
 */
public class GcmRegistration {

    private static final String TAG = AppUtils.getClassTag(GcmRegistration.class);

    /** Full registration message as JSON string. */
    public String registrationMessage;

    /**
     * Current GCM id, set by register. sendRegistration puts it into the message, and sendToServer
     * saves it as the last id sent once the send returns normally.
     */
    public String registrationId;

    /**
     * Returns true whenever a send was started, not when it succeeded: sendToServer logs and
     * swallows failures, and an async send has not finished by the time this returns.
     */
    public boolean register(boolean async) {
        Prefs prefs = Prefs.getInstance();
        this.registrationId = prefs.getString("gcmRegistrationId", null);
        if (registrationId == null) {
            Log.e(TAG, "No GCM Id stored in prefs. No registration with acme GCM server.");
            return false;
        }

        String storedRegId = prefs.getString("gcmCallavanRegId", null);

        if (storedRegId == null) {
            // initial registration
            sendRegistration(async, "INITIAL");
            return true;

        } else {
            // A mismatch means the id has changed since the last send that returned normally.
            if (!registrationId.equals(storedRegId)) {
                //new registration
                sendRegistration(async, "CHANGED");
                return true;
            } else {
                // A missing timestamp defaults to 0, so the resend date lies far in the past and a
                // REFRESH is sent.
                DayCalendar lastSendingTime = new DayCalendar(prefs.getLong("gcmCallavanLastReg", 0L));
                // check the resend delay
                GregorianCalendar resendDate = new DayCalendar(lastSendingTime);
                resendDate.add(Calendar.DAY_OF_MONTH, AppSettings.getGcmResendIdDelay());
                // if last sending date + interval is in the past, send again
                if (resendDate.getTimeInMillis() < System.currentTimeMillis()) {
                    Log.i(TAG, "Resend GCM id to acme GCM server due to periodic refresh. Last send: " + lastSendingTime);
                    sendRegistration(async, "REFRESH");
                    return true;
                } else {
                    return false;
                }
            }
        }

    }

    public void sendRegistration(boolean async, String registrationAction) {
        Prefs prefs = Prefs.getInstance();

        JSONObject json = new JSONObject();
        try {
            // Add message details
            json.put("msgType", "gcmIdRegistration");
            json.put("msgVersion", 1);
            json.put("msgAppName", "LOTTO");
            json.put("msgAppVariant", MainActivity.lightActivated ? "LIGHT" : "FREE");
            // Add infos around GCM ID
            json.put("currentGcmId", registrationId);
            json.put("gcmRegTime", prefs.getLong("gcmRegistrationTime", 0L));
            String installationId = prefs.getString("installationId", null);
            // The id is created only once and saved, so every later registration from this
            // installation reuses it. ServerMessenger reads the same pref and uses "" if it is
            // still unset.
            if (installationId == null) {
                // Generate an installation id on first message sending. From now on it remains the same
                // for this installation.
                installationId = AppUtils.getFileNameTimestamp();
                prefs.putString("installationId", installationId);
            }
            json.put("installationId", installationId);
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            json.put("device", deviceName);
            if (Prefs.getInstance().getBoolean("developDownloadTestFiles", false)) {
                // A flag for testing devices.
                json.put("testDevice", true);
            }
            json.put("action", registrationAction);


        } catch (JSONException jsonException) {
            Log.e(TAG, "Creating a JSON registration message failed.", jsonException);
            return;
        }
        // Kept in a field because sendToServer may read it later on another thread.
        this.registrationMessage = json.toString();

        Log.dm(TAG, "acme GCM server registration msg:  " + registrationMessage);

        if (async) {
            new Thread() {
                @Override
                public void run() {
                    sendToServer();
                }
            }.start();
        } else {
            sendToServer();
        }

    }

    /**
     * sendToServers returns normally unless a failed server is set to rethrow, and only then are
     * the sent id and time written back to prefs.
     */
    private void sendToServer() {
        Prefs prefs = Prefs.getInstance();
        try {
            new ServerMessenger().sendToServers(registrationMessage, "gcmIdRegistration");

            // update registration accounting info in prefs
            prefs.putString("gcmCallavanRegId", registrationId);
            prefs.putLong("gcmCallavanLastReg", System.currentTimeMillis());
            Log.i(TAG, "GCM registration Id successfully sent to acme server.");
        } catch (Exception ex) {
            Log.e(TAG, "GCM Id registration with acme server failed.", ex);

        }
    }
}
