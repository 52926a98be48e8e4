/*
 * Gets a Firebase messaging token for the device and passes it on for registration with the app
 * server. register does nothing when GCM is disabled in MainActivity, and it turns any exception
 * into false. When a token is already stored in prefs, it only registers that token again.
 * Otherwise it checks Google Play services and asks Firebase for the instance ID asynchronously,
 * and the completion callback stores the token. Storing writes the token and the current time to
 * prefs on a new thread, then registers the token.
 */
package de.callavan.lotto.gcmfirebase;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import com.google.firebase.iid.FirebaseInstanceId;

import app.lottery.core.gcm.ServerMessenger;
import de.callavan.lotto.gui.MainActivity;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

public class GcmRegistration {
    private static final String logTag = AppUtils.getClassTag(GcmRegistration.class);


    static public boolean register(final Context context) {

        if (!MainActivity.gcmEnabled) {
            // Returns true when disabled, the same value a successful registration gives.
            return true;
        }

        boolean valid;
        try {
            valid = registerIfNeeded(context);
        } catch (Exception e) {
            Log.e(logTag, "Registration with GCM failed.", e);
            valid = false;
        }

        return valid;
    }

    /**
     * Requests an FCM token unless one has already been stored.
     *
     * @return false if Google Play services are not available
     */
    static private boolean registerIfNeeded(Context context) {
        String regId = Prefs.getInstance().getString("gcmRegistrationId", null);

        if (regId != null) {
            // registration ID found. So we are already registered.
            Log.dm(logTag, "Already registered with GCM. Id = " + regId);
            // A stored ID is registered with true; a freshly received token is registered with
            // false in TokenStoreThread.
            new app.lottery.core.gcm.GcmRegistration().register(true);
            return true;
        }

        if (!checkPlayServices(context)) {
            return false;
        }

        Log.dm(logTag, "Google Play services are available.");

        com.google.firebase.FirebaseApp.initializeApp(context);
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        Task<com.google.firebase.iid.InstanceIdResult> task = instanceId.getInstanceId();
        task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(Task<com.google.firebase.iid.InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.e(logTag, "Firebase getInstanceId() failed", task.getException());
                    return;
                }
                com.google.firebase.iid.InstanceIdResult instId = task.getResult();
                if (instId == null) {
                    Log.e(logTag, "task.getResult() is null in OnCompleteListener. No FCM registration token received.");
                } else {
                    storeRegistrationId(instId.getToken());
                }
            }
        });

        // True only means the token request was started. The token arrives later in onComplete,
        // and a failure there is only logged.
        return true;
    }

    public static String maskToken(String s) {
        // Null and tokens shorter than 15 characters come back unchanged. Longer tokens keep their
        // first and last 7 characters around "...", so a 20-character token becomes 7 + 3 + 7 = 17
        // characters.
        if (s == null || s.length() < 15) {
            return s;
        } else {
            return s.substring(0, 7) + "..." + s.substring(s.length() - 7);
        }
    }


    static private boolean checkPlayServices(Context context) {
        boolean available = false;
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (status != ConnectionResult.SUCCESS) {
            String errMsg;
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                errMsg = "Google Play Services are not available. User recoverable error.";
                Log.w(logTag, errMsg);
            } else {
                errMsg = "Google Play Services are not available. Device is not supported.";
                Log.w(logTag, errMsg);
            }
            // The message carries the status code, the version code and the version name; the pref
            // key passed here is set to true right after sending.
            new ServerMessenger().sendLogMsg("PlayServicesError", errMsg, "logmsgDontsendGcmreg1",
                    new String[]{Integer.toString(status),
                            Integer.toString(AppUtils.getVersionCode(context)),
                            AppUtils.getVersionName(context)});
            Prefs.getInstance().putBoolean("logmsgDontsendGcmreg1", true);
        } else {
            available = true;
        }
        return available;
    }

    /**
     * Forget stored registration ID, so no server task will be processed until new
     * registration ID is received.
     */
    static public void clearRegistrationId() {
        Prefs prefs = Prefs.getInstance();
        // Once the ID is cleared, registerIfNeeded takes the path that requests a new token.
        prefs.putString("gcmRegistrationId", null);
    }

    /**
     * Stores the received token in a background thread and registers it.
     */
    static public void storeRegistrationId(String id) {
        // Each call starts its own thread, so the prefs writes and the server registration run off
        // the caller's thread.
        new TokenStoreThread(id).start();
    }

    static private class TokenStoreThread extends Thread {
        private String token;

        TokenStoreThread(String token) {
            this.token = token;
        }

        @Override
        public void run() {
            Prefs prefs = Prefs.getInstance();
            prefs.putString("gcmRegistrationId", token);
            // The token is stored before the registration call, so it stays in prefs even if the
            // registration then fails.
            prefs.putLong("gcmRegistrationTime", System.currentTimeMillis());

            new app.lottery.core.gcm.GcmRegistration().register(false);
        }
    }
}
