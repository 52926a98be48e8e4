/*
 * Reads a server-chosen list of local preference values, turns each into a string by its declared
 * type and optional format, and sends them all in one log message. The task JSON supplies an id,
 * an optional message text and an array of key/type entries. Each array element fills the slot of
 * the same index in the values array, so the order the server requests is the order in the
 * message. Prefs is only read here; nothing is written.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import app.lottery.core.gcm.ServerMessenger;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogPrefsTask extends ServerTask {

    private static final String TAG = AppUtils.getClassTag(LogPrefsTask.class);

    protected LogPrefsTask(JSONObject taskJson, Context context){
        super(taskJson, context);
    }


    /**
     * Reads the requested prefs values and sends them to the server as a log message.
     */
    @Override
    public void execute() throws JSONException {
        Prefs prefs = Prefs.getInstance();
        // A missing id becomes "na", so the log tag is always "LogPrefs_" plus some text, e.g.
        // "LogPrefs_na".
        String logPrefsId = getTaskJson().optString("logPrefsId", "na");
        String logPrefsMsgText = getTaskJson().optString("logPrefsMsgText", null);
        // Without the array there is nothing to report, so no message is sent at all.
        JSONArray prefsArray = getTaskJson().optJSONArray("logPrefsArray");
        if (prefsArray == null) {
            Log.e(TAG, "Missing value for JSON key \"logPrefsArray\".");
            return;
        }
        // A slot stays null when the stored value equals the sentinel default used below, so the
        // message keeps one position per requested entry.
        String[] prefsValues = new String[prefsArray.length()];
        for (int i = 0; i < prefsArray.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which leaves
            // execute and stops the whole report.
            JSONObject prefsObject = prefsArray.getJSONObject(i);
            String prefKey = prefsObject.optString("logPrefsKey");
            if (prefKey == null) {
                Log.e(TAG, "Missing value for JSON key \"logPrefsKey(" + i + ")\".");
                prefsValues[i] = "Error: No Prefs key specified.";
                continue;
            }
            String prefType = prefsObject.optString("logPrefsType");
            if (prefType == null) {
                Log.e(TAG, "Missing value for JSON key \"logPrefsType(" + i +")\".");
                prefsValues[i] = "Error: No Prefs type specified";
                continue;
            }
            // The format is applied with String.format to Integer, Long and Float values only;
            // e.g. "%05d" turns 42 into "00042".
            String formatString = prefsObject.optString("logPrefsNumberFormat", null);
            if (prefType.equalsIgnoreCase("String")) {
                prefsValues[i] = prefs.getString(prefKey, null);
            }
            else if (prefType.equalsIgnoreCase("Boolean")) {
                prefsValues[i] = Boolean.toString(prefs.getBoolean(prefKey, false));
            }
            else if (prefType.equalsIgnoreCase("Integer")) {
                // Integer.MIN_VALUE is the default, so an absent key, and also a stored MIN_VALUE,
                // leaves this slot null.
                int prefValue = prefs.getInt(prefKey, Integer.MIN_VALUE);
                if (prefValue != Integer.MIN_VALUE) {
                    if (formatString != null) {
                        prefsValues[i] = String.format(formatString, prefValue);
                    }
                    else {
                        prefsValues[i] = Integer.toString(prefValue);
                    }
                }
            }
            else if (prefType.equalsIgnoreCase("Long")) {
                long prefValue = prefs.getLong(prefKey, Long.MIN_VALUE);
                if (prefValue != Long.MIN_VALUE) {
                    // With logPrefsLongAsEasycal set to true, the long is rendered through
                    // DayCalendar and any format string is ignored.
                    if (prefsObject.optBoolean("logPrefsLongAsEasycal", false)) {
                        prefsValues[i] = new DayCalendar(prefValue).toString();
                    }
                    else if (formatString != null) {
                        prefsValues[i] = String.format(formatString, prefValue);
                    }
                    else {
                        prefsValues[i] = Long.toString(prefValue);
                    }
                }
            }
            else if (prefType.equalsIgnoreCase("Float")) {
                // NaN is the default and is tested with Float.isNaN, because NaN never compares
                // equal to itself.
                float prefValue = prefs.getFloat(prefKey, Float.NaN);
                if (!Float.isNaN(prefValue)) {
                    if (formatString != null) {
                        prefsValues[i] = String.format(formatString, prefValue);
                    }
                    else {
                        prefsValues[i] = Float.toString(prefValue);
                    }
                }
            }
            else {
                Log.e(TAG, "Invalid value \"" + prefType + "\" for JSON key \"logPrefsType(" + i +")\".");
                prefsValues[i] = "Error: Invalid Prefs type \"" + prefType + "\" specified.";
            }
        }
        ServerMessenger messenger = new ServerMessenger();
        // The values array is passed as is, null slots included.
        messenger.sendLogMessage("LogPrefs_" + logPrefsId, logPrefsMsgText, false, null, prefsValues);
    }

    @Override
    public boolean checkSpecialPreconditions() {
        // No extra conditions apply, so this task can always run.
        return true;
    }
}
