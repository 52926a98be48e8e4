/*
 * Turns one server-sent JSON task description into a task object and decides whether it may run.
 * createTask picks a subclass from the taskClassName field. Callers then ask canExecute, which
 * runs the shared JSON-driven checks in checkCommonPreconditions before the subclass's own
 * checkSpecialPreconditions. The shared checks read the edition flags, an optional once-only id, a
 * date window, app and Android version rules, a signature rule and a list of stored-preference
 * comparisons, all from the same task JSON and the Prefs singleton. After a positive check, the
 * caller calls markExecuted and then execute or executeForeground; a subclass may store output
 * through setResult for getResult to return.
 */
package de.callavan.lotto.servertasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerTask
{
   private static final String TAG = AppUtils.getClassTag(ServerTask.class);

   /**
    * Raw task description; the class selector and every precondition key (the pre... fields) are
    * read from it.
    */
   private JSONObject taskJson;
   private Context    context;
   /**
    * Output of the task, null unless the subclass calls setResult; the manager appends a non-null
    * value to the task list it saves.
    */
   private JSONObject result;

   /**
    * Once-only tracker, created only when the JSON has a non-empty preExecOnlyOnceOnlyId; while it
    * is null the task may run any number of times.
    */
   private EooState   executionTracker;

   // ******************************************************************************************

   protected ServerTask(final JSONObject taskJson, final Context context)
   {
      this.taskJson = taskJson;
      this.context = context;

      // optString yields an empty string for an absent key, so only tasks that carry an id get a
      // tracker.
      final String uniqueTaskId = getTaskJson().optString("preExecOnlyOnceOnlyId");
      if (!uniqueTaskId.isEmpty())
      {
         executionTracker = new EooState(uniqueTaskId);
      }
   }

   // ******************************************************************************************

   public static ServerTask createTask(final JSONObject taskJson, final Context context)
   {
      // Maps the server's class name to a subclass; several server names differ from the Java
      // class names, e.g. NotificationTask builds a MessageTask and DisplayPopupTask builds a
      // PopupTask. An empty, unknown or failing name yields null, which callers skip.
      String taskClassName = taskJson.optString("taskClassName");

      ServerTask task;
      if (taskClassName.isEmpty())
      {
         Log.e(TAG, "Server task doesn't contain a \"taskClassName\" field.");
         return null;
      }

      // An exception thrown by a subclass constructor is caught here and turned into null instead
      // of reaching the caller.
      try
      {
         if ("NotificationTask".equals(taskClassName))
         {
            task = new MessageTask(taskJson, context);
         }
         else if ("DisplayPopupTask".equals(taskClassName))
         {
            task = new PopupTask(taskJson, context);
         }
         else if ("PrefsValueSetter".equals(taskClassName))
         {
            task = new SetPrefsTask(taskJson, context);
         }
         else if ("UpdateAndNotifyDrawingTask".equals(taskClassName))
         {
            task = new DrawingUpdateTask(taskJson, context);
         }
         else if ("UpdateAndNotifyPrizesTask".equals(taskClassName))
         {
            task = new PrizesUpdateTask(taskJson, context);
         }
         else if ("RequestLogTask".equals(taskClassName))
         {
            task = new RequestLogTask(taskJson, context);
         }
         else if ("PingTask".equals(taskClassName))
         {
            task = new PingTask(taskJson, context);
         }
         else if ("LogPrefsTask".equals(taskClassName))
         {
            task = new LogPrefsTask(taskJson, context);
         }
         else if ("GcmTestTask".equals(taskClassName))
         {
            task = new GcmTestTask(taskJson, context);
         }
         else if ("CheckExpiredTicketsTask".equals(taskClassName))
         {
            task = new ExpiredTicketsTask(taskJson, context);
         }
         else
         {
            Log.i(TAG, "Unknown server task class  \"" + taskClassName + "\" received.");
            return null;
         }
      }
      catch (Exception e)
      {
         Log.e(TAG, "Instantiation Server task for class  \"" + taskClassName + "\" failed.");
         return null;
      }
      return task;
   }

   // ******************************************************************************************

   private boolean checkStringPrecondition(final String prefsKey, final String preOperator, final JSONObject element) throws JSONException
   {
      // getString throws JSONException when the compare value is missing, which
      // checkPrefsPreconditions treats as a failed task; a missing stored pref falls back to
      // prePrefsDefaultValue, else the empty string.
      String compareValue = element.getString("prePrefsCompareValue");
      String defaultValue = element.optString("prePrefsDefaultValue", "");
      String prefsValue = Prefs.getInstance().getString(prefsKey, defaultValue);
      if ("EQ".equalsIgnoreCase(preOperator))
      {
         return prefsValue.equals(compareValue);
      }
      else if ("NE".equalsIgnoreCase(preOperator))
      {
         return !prefsValue.equals(compareValue);
      }
      else if ("LT".equalsIgnoreCase(preOperator))
      {
         // Ordering uses String.compareTo, which compares char by char: "10" LT "9" is true
         // because '1' sorts before '9', so numbers stored as strings only order as numbers when
         // they have equal length.
         return prefsValue.compareTo(compareValue) < 0;
      }
      else if ("LE".equalsIgnoreCase(preOperator))
      {
         return prefsValue.compareTo(compareValue) <= 0;
      }
      else if ("GT".equalsIgnoreCase(preOperator))
      {
         return prefsValue.compareTo(compareValue) > 0;
      }
      else if ("GE".equalsIgnoreCase(preOperator))
      {
         return prefsValue.compareTo(compareValue) >= 0;
      }
      else
      {
         // An unknown operator makes the precondition fail rather than pass.
         Log.e(TAG, "Invalid operator \"" + preOperator + "\" in checkStringValue()");
         return false;
      }
   }

   // ******************************************************************************************

   private boolean checkAndroidVersionPrecondition()
   {
      // -1 means the rule is absent, so a task without preAndroidVersion passes; a version given
      // without an operator fails.
      int compareValue = getTaskJson().optInt("preAndroidVersion", -1);
      if (compareValue == -1)
      {
         return true;
      }

      final String version = getTaskJson().optString("preAndroidVersionOperator");
      if (version.isEmpty())
      {
         Log.e(TAG, "Value for JSON key \"preAndroidVersionOperator\" missing.");
         return false;
      }
      // The device SDK level is the left operand: preAndroidVersion 21 with operator LT passes
      // only on SDK 20 and below.
      boolean res = compareNumeric(Build.VERSION.SDK_INT, compareValue, version);
      if (!res)
      {
         Log.i(TAG, "AndroidVersionPrecondition (" + compareValue + "/" + version + "/" + Build.VERSION.SDK_INT + ") not fulfilled.");
      }
      return res;
   }

   // ******************************************************************************************

   private boolean checkPremiumSignaturePrecondition()
   {
      // Hash codes of the accepted signing certificates
      final int PREMIUM_HASHCODE = -189020528;
      final int LIGHT_HASHCODE = 769567233;

      // This check applies only when the task sets preAppHundred and premium features are
      // activated; in every other case it passes at once.
      if (!getTaskJson().optBoolean("preAppHundred", false))
      {
         return true;
      }

      if (!Prefs.getInstance().getBoolean("premiumFeaturesActivated", false))
      {
         return true;
      }

      try
      {
         Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
         // Passes when any of the package's signatures has one of the two accepted hash codes; the
         // loop returns on the first match.
         for (Signature sig : sigs)
         {
            if (sig.hashCode() == PREMIUM_HASHCODE)
            {
               return true;
            }
            if (sig.hashCode() == LIGHT_HASHCODE)
            {
               return true;
            }
         }
         // no accepted signature found
         return false;
      }
      catch (Exception e)
      {
         Log.e(TAG, 1, e);
         return true;
      }
   }

   // ******************************************************************************************

   private boolean checkAppVersionPrecondition() throws PackageManager.NameNotFoundException
   {
      // As with the Android version, -1 means no rule and the task passes; a code given without an
      // operator fails.
      int compareValue = getTaskJson().optInt("preAppVersionCode", -1);
      if (compareValue == -1)
      {
         return true;
      }

      final String version = getTaskJson().optString("preAppVersionOperator");
      if (version.isEmpty())
      {
         Log.e(TAG, "Value for JSON key \"preAppVersionOperator\" missing.");
         return false;
      }

      int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      // The installed versionCode is the left operand: preAppVersionCode 120 with GE passes for
      // 120 and above.
      boolean res = compareNumeric(appVersion, compareValue, version);
      if (!res)
      {
         Log.i(TAG, "AppVersionPrecondition (" + compareValue + "/" + version + "/" + appVersion + ") not fulfilled.");
      }
      return res;
   }

   // ******************************************************************************************

   private boolean checkPrefsPreconditions()
   {
      // Elements combine with AND: the first failing element ends the loop with false, and a task
      // without prePrefsArray passes.
      JSONArray array = getTaskJson().optJSONArray("prePrefsArray");
      if (array == null)
      {
         return true;
      }

      for (int i = 0; i < array.length(); i++)
      {
         JSONObject element = array.optJSONObject(i);
         // A non-object entry is logged and skipped, so it neither passes nor fails the task.
         if (element == null)
         {
            Log.e(TAG, i + " element of array prePrefsArrayis null.");
            continue;
         }
         // With these defaults, the shortest valid element is a key plus a compare value, checked
         // as a String with EQ.
         String preType = element.optString("prePrefsType", "String");
         String preOperator = element.optString("prePrefsOperator", "EQ");
         String prefsKey = element.optString("prePrefsKey");
         if (prefsKey.isEmpty())
         {
            Log.e(TAG, "JSON key \"prePrefsKey\" is required for element " + i);
            return false;
         }

         try
         {
            // A JSONException from a missing or mistyped prePrefsCompareValue lands in the catch
            // below and fails the task.
            if (!checkPrefPrecondition(prefsKey, preType, preOperator, element))
            {
               Log.i(TAG, "checkPrefsPrecondition not fulfilled for Prefs key \"" + prefsKey + "\".");
               return false;
            }
         }
         catch (Exception e)
         {
            Log.e(TAG, "Checking prefs value for key \"" + prefsKey + "\" failed in element " + i, e);
            return false;
         }
      }
      return true;
   }

   // ******************************************************************************************

   public boolean canExecute(final boolean foregroundProcessing) throws PackageManager.NameNotFoundException
   {
      // Common checks run first; checkSpecialPreconditions is only called once they have all
      // passed.
      if (!checkCommonPreconditions(foregroundProcessing))
      {
         return false;
      }

      boolean res = checkSpecialPreconditions();
      if (!res)
      {
         Log.d(TAG, "Special preconditions not fulfilled.");
      }
      return res;
   }

   // ******************************************************************************************

   public abstract boolean checkSpecialPreconditions();

   // ******************************************************************************************

   public void executeForeground()
   {
      // Default foreground handling only logs; a subclass that needs foreground work overrides
      // this method.
      Log.i(TAG, "The server task \"" + getClass().getSimpleName() + "\" doesn't provide foreground processing");

   }

   // ******************************************************************************************

   public abstract void execute() throws Exception;

   // ******************************************************************************************

   public JSONObject getResult()
   {
      return result;
   }

   // ******************************************************************************************

   protected JSONObject getTaskJson()
   {
      return taskJson;
   }

   // ******************************************************************************************

   public void markExecuted(final boolean foreground)
   {
      // Without a once-only id nothing is recorded; the foreground flag is passed on, matching the
      // flag checkCommonPreconditions later gives to isEooReached.
      if (executionTracker != null)
      {
         executionTracker.setEooLevel(foreground);
      }
   }

   // ******************************************************************************************

   private boolean checkIntPrecondition(final String prefsKey, final String preOperator, final JSONObject element) throws JSONException
   {
      // getInt throws when the compare value is missing or not numeric; prePrefsDefaultValue, or
      // 0, applies only when the stored pref is absent.
      int compareValue = element.getInt("prePrefsCompareValue");
      int defaultValue = element.optInt("prePrefsDefaultValue", 0);
      // The int pref is widened to long so it can share compareNumeric with the Long type.
      long prefsValue = Prefs.getInstance().getInt(prefsKey, defaultValue);
      return compareNumeric(prefsValue, compareValue, preOperator);
   }

   // ******************************************************************************************

   private boolean checkLongPrecondition(final String prefsKey, final String preOperator, final JSONObject element) throws JSONException
   {
      // Same rules as the int check, but read through getLong so values beyond the int range
      // compare correctly.
      long compareValue = element.getLong("prePrefsCompareValue");
      long defaultValue = element.optLong("prePrefsDefaultValue", 0);
      long prefsValue = Prefs.getInstance().getLong(prefsKey, defaultValue);
      return compareNumeric(prefsValue, compareValue, preOperator);
   }

   // ******************************************************************************************

   protected Context getContext()
   {
      return context;
   }

   // ******************************************************************************************

   public boolean skipOutdatedForeground(DayCalendar outdatedDate)
   {
      // Default answer for a foreground check whose preDontExecAfter moment has passed; a subclass
      // may override it to return true and still run.
      Log.i(TAG, "Foreground processing skipped for server task \"" + getClass().getSimpleName() + "\". Tasks is outdated since " + outdatedDate);
      return false;
   }

   // ******************************************************************************************

   @SuppressLint("SimpleDateFormat")
   public boolean checkCommonPreconditions(final boolean foregroundProcessing) throws PackageManager.NameNotFoundException
   {
      // Checks run in a fixed order and stop at the first failure: edition flags, once-only state,
      // the date window, app version, Android version, signature and finally stored prefs.
      Prefs prefs = Prefs.getInstance();

      // Premium active rejects preOnlyFree and preOnlyLight tasks; light active rejects
      // preOnlyPremium and preOnlyFree; neither active rejects preOnlyPremium and preOnlyLight.
      // Premium decides when both flags are set.
      boolean premiumActivated = prefs.getBoolean("premiumFeaturesActivated", false);
      boolean lightActivated = prefs.getBoolean("lightActivated", false);
      if (premiumActivated)
      {
         if (getTaskJson().optBoolean("preOnlyFree", false))
         {
            Log.d(TAG, "preOnlyFree condition not fulfilled.");
            return false;
         }
         if (getTaskJson().optBoolean("preOnlyLight", false))
         {
            Log.d(TAG, "preOnlyLight condition not fulfilled.");
            return false;
         }
      }
      else
      {
         if (getTaskJson().optBoolean("preOnlyPremium", false))
         {
            Log.d(TAG, "preOnlyPremium condition not fulfilled.");
            return false;
         }
         if (lightActivated)
         {
            if (getTaskJson().optBoolean("preOnlyFree", false))
            {
               Log.d(TAG, "preOnlyFree condition not fulfilled.");
               return false;
            }
         }
         else
         {
            if (getTaskJson().optBoolean("preOnlyLight", false))
            {
               Log.d(TAG, "preOnlyLight condition not fulfilled.");
               return false;
            }
         }
      }

      // Ensure that this task has not been executed before
      if (executionTracker != null)
      {
         // The foregroundProcessing flag selects which execution level the tracker checks, the
         // same flag markExecuted later records.
         if (executionTracker.isEooReached(foregroundProcessing))
         {
            Log.d(TAG, "\"Exec only once\" condition not fulfilled. Task with uniqueTaskId " + executionTracker.getKey() + " was already executed in "
                  + (foregroundProcessing ? "foreground." : "background."));
            return false;
         }
      }

      String dontExecBefore = getTaskJson().optString("preDontExecBefore");
      if (!dontExecBefore.isEmpty())
      {
         try
         {
            // Only the day is given here, with a two-digit year; a string that does not parse is
            // logged and the rule ignored, so it never blocks the task.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
            Date date = sdf.parse(dontExecBefore);
            DayCalendar cal = new DayCalendar(date.getTime());
            DayCalendar now = new DayCalendar();
            if (cal.after(now))
            {
               Log.d(TAG, "preDontExecBefore condition (" + dontExecBefore + ") not fulfilled.");
               return false;
            }
         }
         catch (Exception e)
         {
            Log.e(TAG, "Invalid date string \"" + dontExecBefore + "\" in value preDontExecBefore");
         }
      }

      String dontExecAfter = getTaskJson().optString("preDontExecAfter");
      if (!dontExecAfter.isEmpty())
      {
         try
         {
            // Colons become dots so that a value written with a colon between hour and minute
            // still matches the all-dot pattern dd.MM.yy.HH.mm.
            dontExecAfter = dontExecAfter.replace(':', '.');
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy.HH.mm");
            Date date = sdf.parse(dontExecAfter);
            DayCalendar cal = new DayCalendar(date.getTime());
            DayCalendar now = new DayCalendar();
            if (cal.before(now))
            {
               Log.d(TAG, "preDontExecAfter condition (" + dontExecAfter + ") not fulfilled.");
               // Background processing refuses an outdated task. In the foreground,
               // skipOutdatedForeground's answer becomes this method's result, and the version,
               // signature and prefs checks below are not run.
               if (foregroundProcessing)
               {
                  return skipOutdatedForeground(cal);
               }
               else
               {
                  return false;
               }
            }
         }
         catch (Exception e)
         {
            // As with preDontExecBefore, an unparsable value is only logged and the task is not
            // blocked by it.
            Log.e(TAG, "Invalid date string \"" + dontExecAfter + "\"in value preDontExecAfter");
         }
      }

      // checkAppVersionPrecondition can throw NameNotFoundException, which propagates out of this
      // method and canExecute.
      if (!checkAppVersionPrecondition())
      {
         return false;
      }
      if (!checkAndroidVersionPrecondition())
      {
         return false;
      }
      if (!checkPremiumSignaturePrecondition())
      {
         return false;
      }
      if (!checkPrefsPreconditions())
      {
         return false;
      }
      return true;
   }

   // ******************************************************************************************

   private boolean checkPrefPrecondition(final String preKey, final String preType, final String operator, final JSONObject element) throws JSONException
   {
      // Type names compare case-insensitively; Integer and Int both select the int check, and an
      // unknown type fails the precondition.
      if ("String".equalsIgnoreCase(preType))
      {
         return checkStringPrecondition(preKey, operator, element);
      }
      else if ("Integer".equalsIgnoreCase(preType) || "Int".equalsIgnoreCase(preType))
      {
         return checkIntPrecondition(preKey, operator, element);
      }
      else if ("Long".equalsIgnoreCase(preType))
      {
         return checkLongPrecondition(preKey, operator, element);
      }
      else if ("Boolean".equalsIgnoreCase(preType))
      {
         return checkBooleanPrecondition(preKey, operator, element);
      }
      else
      {
         Log.e(TAG, "Invalid value = \"" + preType + "\" for JSON key \"prePrefsType\".");
         return false;
      }
   }

   // ******************************************************************************************

   private boolean compareNumeric(final long value, final long compareValue, final String preOperator)
   {
      // value is the device or stored value and compareValue the JSON threshold in every call
      // here, so LT reads as actual < threshold: for 5 and 7, LT is true and GE false.
      if ("EQ".equalsIgnoreCase(preOperator))
      {
         return (value == compareValue);
      }
      else if ("NE".equalsIgnoreCase(preOperator))
      {
         return (value != compareValue);
      }
      else if ("LT".equalsIgnoreCase(preOperator))
      {
         return (value < compareValue);
      }
      else if ("LE".equalsIgnoreCase(preOperator))
      {
         return (value <= compareValue);
      }
      else if ("GT".equalsIgnoreCase(preOperator))
      {
         return (value > compareValue);
      }
      else if ("GE".equalsIgnoreCase(preOperator))
      {
         return (value >= compareValue);
      }
      else
      {
         Log.e(TAG, "Invalid operator \"" + preOperator + "\" in compareNumeric()");
         return false;
      }
   }

   // ******************************************************************************************

   private boolean checkBooleanPrecondition(final String prefsKey, final String preOperator, final JSONObject element) throws JSONException
   {
      // Only EQ and NE are accepted for booleans; LT and the other ordering operators reach the
      // error branch and fail.
      boolean compareValue = element.getBoolean("prePrefsCompareValue");
      boolean defaultValue = element.optBoolean("prePrefsDefaultValue", false);
      boolean prefsValue = Prefs.getInstance().getBoolean(prefsKey, defaultValue);
      if ("EQ".equalsIgnoreCase(preOperator))
      {
         return (prefsValue == compareValue);
      }
      else if ("NE".equalsIgnoreCase(preOperator))
      {
         return (prefsValue != compareValue);
      }
      else
      {
         Log.e(TAG, "Invalid boolean operator \"" + preOperator + "\" in checkPrefsBooleanValue()");
         return false;
      }
   }

   // ******************************************************************************************

   public static void recordDeviceInfo(final Context context)
   {
      Prefs prefs = Prefs.getInstance();
      // -1 means no phone type has been stored yet, so the TelephonyManager query runs until one
      // is saved; the font scale below is stored on every call.
      int phoneType = prefs.getInt("phoneType", -1);
      if (phoneType == -1)
      {
         try
         {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneType = tm.getPhoneType();
            prefs.putInt("phoneType", phoneType);

            // Known phone types get a readable name for the log; any other value keeps its number
            // as text.
            String type = Integer.toString(phoneType);
            switch (phoneType)
            {
            case TelephonyManager.PHONE_TYPE_NONE:
               type = "PHONE_TYPE_NONE";
               break;
            case TelephonyManager.PHONE_TYPE_GSM:
               type = "PHONE_TYPE_GSM";
               break;
            case TelephonyManager.PHONE_TYPE_CDMA:
               type = "PHONE_TYPE_CDMA";
               break;
            case TelephonyManager.PHONE_TYPE_SIP:
               type = "PHONE_TYPE_SIP";
               break;
            }
            Log.d(TAG, "Phone type = " + type);
         }
         catch (Exception e)
         {
            Log.e(TAG, "Determining phone type failed.", e);
         }
      }
      float fontScaling = AppUtils.getFontScale(context);
      prefs.putFloat("fontScale", fontScaling);
   }

   // ******************************************************************************************

   protected void setResult(JSONObject result)
   {
      this.result = result;
   }

   // ******************************************************************************************
}
