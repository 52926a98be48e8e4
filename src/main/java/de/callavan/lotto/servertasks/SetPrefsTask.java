/*
 * Applies preference values pushed by the server and can keep chosen ones in a file in the app
 * data directory. execute hands the task JSON to applyPrefsArray, which is public static so it can
 * run without a task instance. For each array element it writes the value through applyPrefValue
 * and, if the element asks to persist, adds a key#type#value line through recordPrefValue. After
 * the loop, all collected lines are written at once to "installprefs", replacing its previous
 * content.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPrefsTask extends ServerTask {

    private static final String TAG = AppUtils.getClassTag(SetPrefsTask.class);

    protected SetPrefsTask(JSONObject taskJson, Context context){
        super(taskJson, context);
    }


    /**
     * Supports String, Integer or Int, Long and Boolean, compared ignoring case; any other type is
     * logged and nothing is written. For numbers and booleans, a missing or unconvertible value
     * throws JSONException before Prefs is touched.
     */
    private static void applyPrefValue(String prefKey, String prefType, JSONObject valueObject) throws JSONException {
        Prefs prefs = Prefs.getInstance();
        String logMessage = "Prefs value for key \"" + prefKey
                + "\" (type " + prefType +") set to: ";
        if ("String".equalsIgnoreCase(prefType)) {
            // A missing value passes null to putString.
            String prefValue = valueObject.optString("prefsSetterValue", null);
            prefs.putString(prefKey, prefValue);
            logMessage += prefValue;
        }
        else if ("Integer".equalsIgnoreCase(prefType) || "Int".equalsIgnoreCase(prefType)) {
            int prefValue = valueObject.getInt("prefsSetterValue");
            prefs.putInt(prefKey, prefValue);
            logMessage += prefValue;
        }
        else if ("Long".equalsIgnoreCase(prefType)) {
            long prefValue = valueObject.getLong("prefsSetterValue");
            prefs.putLong(prefKey, prefValue);
            logMessage +=prefValue;
        }
        else if ("Boolean".equalsIgnoreCase(prefType)) {
            boolean prefValue = valueObject.getBoolean("prefsSetterValue");
            prefs.putBoolean(prefKey, prefValue);
            logMessage += prefValue;
        }
        else {
            Log.e(TAG, "Invalid value = \"" + prefType +"\" for JSON key \"prefsSetterType\".");
            return;
        }
        Log.i(TAG, logMessage);
    }


    @Override
    public void execute() {
        applyPrefsArray(getTaskJson());
    }

    public static void applyPrefsArray(JSONObject serverMessageObject){
        JSONArray valuesArray = serverMessageObject.optJSONArray("prefsSetterValuesArray");
        if (valuesArray == null) {
            Log.e(TAG, "JSON key prefsSetterValuesArray is required.");
            return;
        }
        List<String> persistedValues = new ArrayList<>();
        for (int i = 0; i < valuesArray.length(); i++) {
            JSONObject valueObject = valuesArray.optJSONObject(i);
            if (valueObject == null) {
                Log.e(TAG, i + " element of array prefsSetterValuesArray is null.");
                continue;
            }
            // The type defaults to "String" when omitted.
            String prefType = valueObject.optString("prefsSetterType", "String");
            String prefKey = valueObject.optString("prefsSetterKey", null);
            if (prefKey == null) {
                Log.e(TAG, "JSON key prefsSetterKey is required for element " + i);
                // A missing key ends the whole run, so later elements are skipped and values
                // recorded so far are not written to the file.
                return;
            }
            // A value is recorded only after it was applied without an exception; a failure in one
            // element is logged and the loop goes on with the next.
            try {
                applyPrefValue(prefKey, prefType, valueObject);
                if (valueObject.optBoolean("prefsSetterPersist", false)) {
                    recordPrefValue(prefKey, prefType, valueObject, persistedValues);
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "Setting prefs value for key \"" + prefKey + "\" failed in element " + i, ex);
            }
        }
        // The file is written only when at least one element asked to persist, so an earlier file
        // survives runs that persist nothing.
        if (persistedValues.size() > 0) {
            writeInstallPrefs(persistedValues);
        }
    }

    /**
     * Builds one record line; e.g. key "lastDraw", type "Long" and value 1700 give
     * "lastDraw#Long#1700". The type text is kept as sent, so "int" stays "int".
     */
    private static void recordPrefValue(String key, String type, JSONObject valueObject, List<String> toPersist) throws JSONException {
        String valueRecord = key + "#" + type + "#";
        if ("String".equalsIgnoreCase(type)) {
            // getString throws when the value is absent; the caller logs this after the pref has
            // already been set.
            valueRecord += valueObject.getString("prefsSetterValue");
        }
        else if ("Integer".equalsIgnoreCase(type) || "Int".equalsIgnoreCase(type)) {
            valueRecord += Integer.toString(valueObject.getInt("prefsSetterValue"));
        }
        else if ("Long".equalsIgnoreCase(type)) {
            valueRecord +=  Long.toString(valueObject.getLong("prefsSetterValue"));
        }
        else if ("Boolean".equalsIgnoreCase(type)) {
            boolean prefValue = valueObject.getBoolean("prefsSetterValue");
            valueRecord += prefValue ? "true" : "false";
        }
        else {
            Log.e(TAG, "Invalid value = \"" + type +"\" for JSON key \"prefsSetterType\".");
            return;
        }
        toPersist.add(valueRecord);
    }

    private static void writeInstallPrefs(List<String> prefsToWrite) {
        // Without a data directory, nothing is written and nothing is logged.
        String appSdDir = AppStorage.getDataDir();
        if (appSdDir == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            File file = new File(appSdDir, "installprefs");
            // FileWriter opened without append truncates the file, so it holds only the lines of
            // this run.
            FileWriter fileWriter = new FileWriter(file);
            writer = new PrintWriter(fileWriter);
            for(String line : prefsToWrite){
                writer.println(line);
            }
        }
        catch (Exception ex) {
            Log.e("Lotto", "Writing file \"installprefs\" failed.", ex);
        }
        finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            }
            catch (Exception ignored) {
            }
        }
        Log.i(TAG, prefsToWrite.size() + " install prefs written SD card");
    }

    @Override
    public boolean checkSpecialPreconditions() {
        // No extra conditions apply, so this task can always run.
        return true;
    }
}
