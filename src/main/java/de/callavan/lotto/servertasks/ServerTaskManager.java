/*
 * Fetches the daily task list, runs its tasks in the background, and passes the list to a later
 * foreground pass through the serverTasks preference. processDailyTasks downloads with
 * readDailyTasksFile and hands the text to processTasks. processTasks parses it, ignores a tasksId
 * already seen, and for each task creates a ServerTask, checks canExecute(false), marks it and
 * executes it. The list, with any results appended, is saved under serverTasks;
 * executeForegroundTasks later reads and clears that entry and runs the foreground checks and
 * executeForeground. isDailyTaskDueAt decides when the next fetch is due, and
 * ExecuteServerTasksThread runs the fetch on its own thread after an optional delay.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import app.settings.AppSettings;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.DayCalendar;
import de.callavan.lotto.util.FileDownloader;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerTaskManager
{
   private static final String TAG = AppUtils.getClassTag(ServerTaskManager.class);

   // ******************************************************************************************

   public static String readDailyTasksFile()
   {
      String tasksFileName = AppSettings.getDailyTasksFileName();
      // With developDownloadTestFiles set, the test file name is downloaded instead of the normal
      // one, from the same URL.
      final String taskTestFileName = Prefs.getInstance().getBoolean("developDownloadTestFiles", false) ? AppSettings.getDailyTasksTestFileName() : tasksFileName;
      FileDownloader downloader = new FileDownloader(taskTestFileName, null);
      String dailyTasksUrl = AppSettings.getDailyTasksUrl();
      downloader.setServerUrl(new String[] { dailyTasksUrl });
      downloader.setMaxTries(AppSettings.getDailyTasksMaxTries());
      downloader.setEncoding("Windows-1252");
      // Content is returned only when the download succeeds within the configured number of tries;
      // otherwise the result is null.
      boolean ok = downloader.downloadWithRetries();
      if (ok)
      {
         String tasksString = downloader.getContent();
         return tasksString;
      }
      return null;
   }

   // ******************************************************************************************

   private static void executeForegroundTasks(Context context)
   {
      Prefs prefs = Prefs.getInstance();
      String tasksString = prefs.getString("serverTasks", null);
      if (tasksString == null)
      {
         return;
      }

      // The entry is cleared before parsing, so a saved list gets at most one foreground pass even
      // if parsing or a task fails.
      prefs.putString("serverTasks",  null);

      try
      {
         JSONArray tasksArray = new JSONArray(tasksString);
         for (int i = 0; i < tasksArray.length(); i++)
         {
            JSONObject taskJson = tasksArray.getJSONObject(i);
            // createTask returns null for entries without a known class name, and these are
            // skipped.
            ServerTask task = ServerTask.createTask(taskJson, context);
            if (task != null)
            {
               try
               {
                  // Foreground handling records the foreground once-only level and runs
                  // executeForeground (only a log unless overridden); execute() is not called here.
                  if (task.canExecute(true))
                  {
                     Log.d(TAG, "+++ Executing foreground processing of server task " + i + ": " + taskJson.toString());
                     // Because marking comes first, a task whose executeForeground throws still
                     // counts as executed.
                     task.markExecuted(true);
                     task.executeForeground();
                  }
                  else
                  {
                     Log.i(TAG, "--- Preconditions not fulfilled for task " + i);
                  }
               }
               catch (Exception e)
               {
                  Log.e(TAG, "Foreground processing of serverTask \"" + task.getClass().getSimpleName() + "\" failed.", e);
               }
            }
         }
      }
      catch (Exception e)
      {
         Log.e(TAG, "Foreground processing of server tasks failed: " + tasksString, e);
      }
   }


   // ******************************************************************************************

   public static void processDailyTasks(Context context)
   {
      Prefs prefs = Prefs.getInstance();


      String tasksString;
      try
      {
         tasksString = readDailyTasksFile();
      }
      catch (Exception e)
      {
         Log.e(TAG, "Reading the daily tasks file failed.", e);
         return;
      }

      try
      {
         if (tasksString != null)
         {
            // The last-check time is stamped only when content arrived, so after a failed download
            // the daily check stays due and is retried.
            prefs.putLong("dailyTasksLastCheck", System.currentTimeMillis());
         }
         processTasks(tasksString, context);
      }
      catch (Exception e)
      {
         Log.e(TAG, "Processing of daily tasks failed.", e);
      }
   }

   // ******************************************************************************************


   public static void processTasks(final String tasksString, Context context)
   {
      JSONObject mainObject;
      JSONArray tasksArray;
      try
      {
      // Null or empty input returns before serverTasks is touched, so a previously saved list
      // stays in place.
      if (tasksString == null || tasksString.length() == 0)
      {
         Log.d(TAG, "No server tasks (to be) executed.");
         return;
      }
      mainObject = new JSONObject(tasksString);
      // getJSONArray throws when tasksArray is missing; the outer catch rethrows that through
      // sneakyThrow.
      tasksArray = mainObject.getJSONArray("tasksArray");

      String sendTimestamp = mainObject.optString("sendTime");
      if (!sendTimestamp.isEmpty() && !AppUtils.isDeveloperMode())
      {
         Log.i(TAG, "GCM push message sent from server at " + sendTimestamp);
      }

      int tasksId = mainObject.optInt("tasksId", -1);

      // A non-negative tasksId makes a request delivered more than once run only once; a request
      // without an id runs on every delivery.
      if (tasksId > -1)
      {
         if (checkAndStoreRequestId(tasksId))
         {
            Log.i(TAG, "Server request with tasksId = " + tasksId + " already processed. Request ignored.");
            return;
         }
      }


      if (tasksArray.length() == 0)
      {
         Log.i(TAG, "Empty tasks array.");
      }
         for (int i = 0; i < tasksArray.length(); i++)
         {
            JSONObject taskJson = tasksArray.getJSONObject(i);
            // When sendTime is present, it is stored as the last received message for each task
            // except RequestLogTask.
            if (!"RequestLogTask".equals(taskJson.optString("taskClassName", "")) && !sendTimestamp.isEmpty())
            {
               Prefs.getInstance().putString("gcmLastReceivedMsg", sendTimestamp);
            }
            ServerTask task = ServerTask.createTask(taskJson, context);
            if (task != null)
            {
               try
               {
                  Log.d(TAG, "Check preconditions for task " + i + ": " + taskJson.toString());
                  if (task.canExecute(false))
                  {
                     Log.i(TAG, "+++ Executing task " + i + "...");
                     // The task is marked before execute runs, so one that throws still counts as
                     // executed for its once-only id.
                     task.markExecuted(false);
                     task.execute();
                     JSONObject result = task.getResult();
                     if (result != null)
                     {
                        // Results are appended to the array that is saved below, so the foreground
                        // pass receives them along with the tasks.
                        tasksArray.put(result);
                     }
                  }
                  else
                  {
                     Log.i(TAG, "--- Preconditions not fulfilled for task " + i + ".");
                  }
               }
               catch (Exception e)
               {
                  Log.e(TAG, "Processing of serverTask \"" + task.getClass().getSimpleName() + "\" failed.", e);
               }
            }
         }
         // The list is saved even when no task ran in the background, and it replaces any list
         // saved earlier.
         Prefs.getInstance().putString("serverTasks",  tasksArray.toString());
   }
   
   catch (Throwable t)
   {
      // Any Throwable, including the checked JSONException, leaves this method unchanged although
      // none is declared.
      throw sneakyThrow(t);
   }

   }

   // ******************************************************************************************

   public static boolean isDailyTaskDue()
   {
      return isDailyTaskDueAt(System.currentTimeMillis());
   }

   // ******************************************************************************************

   public static void executeForegroundPopupTask(Context context)
   {
      // Execute the regular foreground tasks
      executeForegroundTasks(context);
      // Check if a popup task exists
      Prefs prefs = Prefs.getInstance();
      String popupTaskString = prefs.getString("serverPopupTask", null);
      if (popupTaskString != null)
      {
      // Set the server task string to the popup task string and execute
         prefs.putString("serverTasks", "[" + popupTaskString + "]");
         executeForegroundTasks(context);
      }
   }

   // ******************************************************************************************

   public static boolean isDailyTaskDueAt(long now)
   {
      Prefs prefs = Prefs.getInstance();

      // The delay is drawn once and then kept: the configured daily start plus 0 to 7 half-hour
      // steps, e.g. a draw of 3 adds 3 × 30 × 60 × 1000 = 5,400,000 ms. A stored 0 counts as unset
      // and is drawn again.
      long dailyTasksDelay = prefs.getLong("dailyTasksDelay", 0);
      if (dailyTasksDelay == 0)
      {
         int delayRand = new Random(System.currentTimeMillis()).nextInt(8);
         dailyTasksDelay = AppSettings.getDailyTasksStart() + delayRand * 1000 * 60 * 30L;
         prefs.putLong("dailyTasksDelay", dailyTasksDelay);
      }
      DayCalendar today = new DayCalendar();
      today.clearTime();
      long dailyTasksLastCheck = prefs.getLong("dailyTasksLastCheck", 0);
      // Return true, if the dailyTaskCheck of the current day is due and has not been processed
      boolean isDue = (dailyTasksLastCheck <= today.getTimeInMillis());
      if (!isDue)
      {
         return false;
      }
      long checkTime = (today.getTimeInMillis() + dailyTasksDelay);
      Log.dm(TAG, "Daily tasks check time = " + new DayCalendar(checkTime));
      // The check is due only when nothing has been stamped since today's base time and now is
      // past that base time plus the delay, e.g. more than 90 minutes past it for a delay of
      // 5,400,000 ms.
      isDue = (checkTime < now);
      if (isDue)
      {
         Log.i(TAG, "Daily tasks check time = " + new DayCalendar(checkTime) + " reached.");
      }
      return isDue;
   }

   // ******************************************************************************************

   public static boolean checkAndStoreRequestId(final int requestId)
   {
      Prefs prefs = Prefs.getInstance();
      String[] tasksIds = new String[0];
      // Processed ids are kept as one space-separated string, newest first.
      String prefsString = prefs.getString("alreadyProcessedRequests", null);
      if (prefsString != null)
      {
         tasksIds = prefsString.split(" ");
      }

      List<Integer> tasksIdList = new ArrayList<Integer>();
      for (String id: tasksIds)
      {
         try
         {
            int requId = Integer.parseInt(id);
            tasksIdList.add(requId);
         }
         catch (NumberFormatException e)
         {
            // An unparsable token is logged and dropped, and it is left out when the list is
            // written back.
            Log.e(TAG, "Invalid string in Prefs \"alreadyProcessedRequests\":  " + prefsString);
         }
      }
      
      for (int rId: tasksIdList)
      {
         if (requestId == rId)
         {
            return true;
         }
      }
      // requestId not in the "already processed" list
      // store it in the alreadyProcessedRequest setting
      tasksIdList.add(0, requestId);
      // The new id goes first and only the 30 newest are kept: with "7 5 3" stored, id 9 stores "9
      // 7 5 3" and returns false, while id 5 returns true and writes nothing.
      int max = Math.min(tasksIdList.size(), 30);

      // Prepare the new String
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < max; i++)
      {
         sb.append(tasksIdList.get(i)).append(' ');
      }
      prefs.putString("alreadyProcessedRequests", sb.toString().trim());
      Log.d(TAG, "Stored \"Processed tasksIds\" list (contains newly received tasksId): " + sb.toString().trim());
      return false;
   }

   // ******************************************************************************************

   public static void startExecuteServerTasksThread(Context context, int delaySeconds)
   {
      try
      {
         // A failure to start the thread is only logged, and no fetch happens for that call.
         new ExecuteServerTasksThread(context, delaySeconds).start();
      }
      catch (Exception e)
      {
         Log.e(TAG, "Starting ExecuteServerTasksThread failed.", e);
      }
   }

   // ******************************************************************************************

   // Rethrows any throwable, checked or not, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }

   // ******************************************************************************************

   private static class ExecuteServerTasksThread extends Thread
   {
      private Context context;
      private int     delaySeconds;

      // ******************************************************************************************

      public ExecuteServerTasksThread(Context context, int delaySeconds)
      {
         this.context = context;
         this.delaySeconds = delaySeconds;
      }

      // ******************************************************************************************

      @Override
      public void run()
      {
         // An interrupt during the wait only ends it early; the fetch still runs afterwards.
         if (delaySeconds > 0)
         {
            try
            {
               Thread.sleep(delaySeconds * 1000);
            }
            catch (InterruptedException e)
            {
            }
         }
         processDailyTasks(context);
      }
   }

}
