/*
 * Reports a heartbeat to the server. It collects the version code, the stored registration token,
 * the premium flag, the last online delivery date and the task's ping id, and sends them with a
 * signing-certificate hash as one log message. All values come from Prefs and the package manager,
 * and nothing is stored.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.lottery.core.gcm.ServerMessenger;
import de.callavan.lotto.gcmfirebase.GcmRegistration;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import org.threeten.bp.LocalDate;

import org.json.JSONObject;

public class PingTask extends ServerTask {

    private static final String TAG = AppUtils.getClassTag(PingTask.class);

    protected PingTask(JSONObject taskJson, Context context){
        super(taskJson, context);
    }


    /**
     * Sends a ping log message with version and registration info to the server.
     */
    @Override
    public void execute() {
        Prefs prefs = Prefs.getInstance();
        int version = AppUtils.getVersionCode(getContext());
        String gcmToken = prefs.getString("gcmRegistrationId", null);
        boolean fullVersion = prefs.getBoolean("premiumFeaturesActivated", false);
        LocalDate lastDate = prefs.getLocalDate("lottolandLastOnlineDelivery", null);
        // When no date is stored, fixed text is used instead, so this slot is never null.
        String lastLotto = lastDate == null ? "No LL player" : lastDate.toString();
        String pingId = getTaskJson().optString("pingId", "na");
        // Stays empty when the lookup fails or the package has no signatures; any exception there
        // is swallowed so the ping is still sent.
        String signatureHash = "";
        try {
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length > 0) {
                // Only the first signature's hashCode is used, as a decimal string.
                signatureHash = Integer.toString(packageInfo.signatures[0].hashCode());
            }
        }
        catch (Exception ignored) { }
        // The five values always go in this order: edition, version code, masked token, last
        // delivery date, ping id.
        new ServerMessenger().sendLogMessage("Ping", signatureHash, false, null, new String[]{
                fullVersion ? "Lotto PREMIUM" : "Lotto FREE",
                Integer.toString(version),
                GcmRegistration.maskToken(gcmToken),
                lastLotto, pingId
        });
    }

    @Override
    public boolean checkSpecialPreconditions() {
        return true;
    }
}
