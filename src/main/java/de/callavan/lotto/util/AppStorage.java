/*
 * Keeps all persistent app files under a LottoSchonReich folder on external storage, with data,
 * logs, photo and temp subfolders created the first time they are requested. Tickets are stored as
 * one JSON document in scheine.lot and preferences in prefs.pre, both in the data folder, with
 * TicketJson converting in both directions. Simple on/off settings are empty marker files whose
 * existence is the value. The folder getters return null on failure, and callers that need a
 * folder turn that null into an exception before touching any file.
 */
package de.callavan.lotto.util;

import android.os.Environment;

import app.lottery.filter.Ticket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStorage {
  private static final String logTag = AppUtils.getClassTag(AppStorage.class);
  /**
   * Caches and sticky failure flags for the folder getters. Once a failed flag is set, the
   * matching getter returns null for the rest of the process without retrying.
   */
  private static String logDirCache = null;
  private static boolean logDirFailed = false;
  private static String dataDirCache = null;
  private static boolean dataDirFailed = false;
  private static String photoDirCache = null;
  private static boolean photoDirFailed = false;
  /**
   * deleteRecursively clears this whenever a single delete fails. deleteAllAppData resets it to
   * true before each run, so the result reflects only the latest run.
   */
  private static boolean allDeleted;

  /**
   * Returns the whole file with every line trimmed and ended by '\n', so a non-empty result always
   * ends with a newline and an empty file gives an empty string. Errors are logged and rethrown.
   * The reader is closed in every case, and a failure to close is ignored.
   */
  public static String readTextFile(String dir, String fileName) throws IOException {
    StringBuilder b = new StringBuilder();
    BufferedReader r = null;
    try {
      r = new BufferedReader(new FileReader(new File(dir, fileName)));
      String line = r.readLine();
      while (line != null) {
        b.append(line.trim());
        b.append('\n');
        line = r.readLine();
      }
      return b.toString();
    } catch (Exception e) {
      Log.e(logTag, "Reading file \"" + fileName + "\" from SDCARD failed.", e);
      throw e;
    } finally {
      if(r!=null)
        try {
          r.close();
        } catch (Exception ignore) {
        }
    }
  }

  /**
   * Resolves the file in the data folder and joins its trimmed lines with no separator. This suits
   * a single JSON document, but it merges text that was split across lines. Throws if the data
   * folder cannot be obtained.
   */
  public static String readDataFile(String fileName) throws Exception {
    String dirName = getDataDir();
    if (dirName == null)
      throw new Exception("Retrieving/creating the data dir failed. See Android log for details");

    StringBuilder b = new StringBuilder();
    BufferedReader r = null;
    try {
      r = new BufferedReader(new FileReader(new File(dirName, fileName)));
      String line = r.readLine();
      while (line != null) {
        b.append(line.trim());
        line = r.readLine();
      }
      return b.toString();
    } catch (Exception e) {
      Log.e(logTag, "Reading file \"" + fileName + "\" from SDCARD failed.", e);
      throw e;
    } finally {
      if(r!=null)
        try {
          r.close();
        } catch (Exception ignore) {
        }
    }
  }

  private static String buildExternalPath(String path) {
    String extStorage = Environment.getExternalStorageDirectory().getPath();
    // Nothing here checks that external storage is mounted. The result is only a path string.
    return extStorage + '/' + path;
  }

  public static void createDontRedirectFlag() throws IOException {
    File flagFile = new File(getDataDir(), "dontRedirectToPremium");
    // createNewFile is tried only when the marker is absent, so repeated calls leave a single
    // empty file.
    if (!flagFile.exists())
      flagFile.createNewFile();
  }

  public static void clearDevEnabledFlag() {
    File devEnabledFile = new File(getDataDir(), "devEnabled");
    if (devEnabledFile.exists())
      devEnabledFile.delete();
  }

  public static void clearDontRedirectFlag() {
    File dontRedirectToPremiumFile = new File(getDataDir(), "dontRedirectToPremium");
    if (dontRedirectToPremiumFile.exists())
      dontRedirectToPremiumFile.delete();
  }

  /**
   * Deletes the whole LottoSchonReich tree, not only the data folder. Returns false if any file or
   * folder could not be removed, which includes the case where the root itself does not exist.
   */
  public static boolean deleteAllAppData() {
    allDeleted = true;
    String dirName = buildExternalPath("LottoSchonReich");
    deleteRecursively(new File(dirName));
    return allDeleted;
  }

  private static void deleteRecursively(File directory) {
    // listFiles gives null when the path is not a readable directory. In that case only the final
    // delete of the path itself is tried.
    File[] files = directory.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isFile()) {
          if(!file.delete())
            allDeleted = false;
        }
        if (file.isDirectory())
          deleteRecursively(file);
      }
    }
    // Runs after the children so the directory is empty by then, since a directory delete fails
    // while anything remains inside it.
    if(!directory.delete())
      allDeleted = false;
  }

  /**
   * The setting comes only from whether the marker file exists. No file contents are read.
   */
  public static boolean isDevEnabled() {
    File devEnabledFile = new File(getDataDir(), "devEnabled");
    return devEnabledFile.exists();
  }

  public static boolean isDontRedirectToPremium() {
    File dontRedirectToPremiumFile = new File(getDataDir(), "dontRedirectToPremium");
    return dontRedirectToPremiumFile.exists();
  }

  public static String getDataDir() {
    // Order matters: the sticky failure check comes first, then the cache, then the file system.
    if (dataDirFailed)
      return null;
    if (dataDirCache != null)
      return dataDirCache;

    String dataDirName = null;
    try {
      dataDirName = buildExternalPath("LottoSchonReich/data");
      File dataDir = new File(dataDirName);

      // An existing directory is accepted as it is. mkdirs is called only when the directory is
      // missing, because mkdirs returns false for a directory that already exists.
      if (dataDir.isDirectory()) return dataDirName;

      if (!dataDir.mkdirs()) {
        android.util.Log.e("Lotto", "Creating data directory/directories " + dataDirName + " failed.");
        dataDirFailed = true;
        return null;
      }
    } catch (Exception ex) {
      android.util.Log.e("Lotto", "Creating data directory/directories LottoSchonReich/data failed.", ex);
      dataDirFailed = true;
      return null;
    }
    return dataDirName;
  }

  public static String getLogDir() {
    if (logDirFailed)
      return null;
    if (logDirCache != null)
      return logDirCache;

    String logDirName = null;
    try {
      logDirName = buildExternalPath("LottoSchonReich/logs");
      File logDir = new File(logDirName);

      // Caches the path on success so later calls skip the file system.
      if (logDir.isDirectory()) {
        logDirCache = logDirName;
        return logDirCache;
      }

      if (!logDir.mkdirs()) {
        android.util.Log.e("Lotto", "Creating log directory/directories " + logDirName + " failed.");
        logDirFailed = true;
        return null;
      }
    } catch (Exception ex) {
      android.util.Log.e("Lotto", "Creating log directory/directories LottoSchonReich/logs failed.", ex);
      logDirFailed = true;
      return null;
    }
    logDirCache = logDirName;
    return logDirCache;
  }

  public static String getPhotoDir() {
    if (photoDirFailed)
      return null;
    if (photoDirCache != null)
      return photoDirCache;

    String photoDirName = null;
    try {
      photoDirName = buildExternalPath("LottoSchonReich/photo");
      File photoDir = new File(photoDirName);

      if (photoDir.isDirectory()) return photoDirName;

      if (!photoDir.mkdirs()) {
        android.util.Log.e("Lotto", "Creating photo directory/directories " + photoDirName + "failed.");
        return null;
      }
    } catch (Exception ex) {
      android.util.Log.e("Lotto", "Creating photo directory/directories LottoSchonReich/datafailed.", ex);
      photoDirFailed = true;
      return null;
    }
    return photoDirName;
  }

  public static String getPrefsDir() {
    return getDataDir();
  }

  /**
   * Keeps no cache and remembers no failure. Every call checks the folder and creates it if
   * needed, returning null when that fails.
   */
  public static String getTempDir() {
    String tempDirName = null;
    try {
      tempDirName = buildExternalPath("LottoSchonReich/temp");
      File tempDir = new File(tempDirName);

      if (tempDir.isDirectory()) return tempDirName;

      if (!tempDir.mkdirs()) {
        android.util.Log.e("Lotto", "Creating temp directory/directories " + tempDirName + "failed.");
        return null;
      }
    } catch (Exception ex) {
      android.util.Log.e("Lotto", "Creating temp directory/directories LottoSchonReich/datafailed.", ex);
      return null;
    }
    return tempDirName;
  }

  /**
   * Creates a marker file in the data folder if it is missing and reports whether that file can be
   * written, which probes write permission on external storage.
   */
  public static boolean checkWriteAccess() throws IOException {
    File checkFlagFile = new File(getDataDir(), "checkWriteAccess");
    if (!checkFlagFile.exists())
      checkFlagFile.createNewFile();
    return checkFlagFile.canWrite();
  }

  /**
   * Reads scheine.lot and parses it as a JSON object. Any read or parse failure reaches the
   * caller.
   */
  public static Ticket[] loadTickets() throws Exception {
    String json = readTicketsFile();
    JSONObject jTickets = new JSONObject(json);
    return TicketJson.ticketsFromJson(jTickets);
  }

  private static String readTicketsFile() throws Exception {
    String json;
    try {
      json = AppStorage.readDataFile("scheine.lot");
    } catch (Exception e) {
      Log.e(logTag, "Reading Tickets from SD card failed.", e);
      throw e;
    }
    return json;
  }

  /**
   * Gives the raw stored JSON text without parsing it.
   */
  public static String getTicketsJson() throws Exception {
    return readTicketsFile();
  }

  /**
   * A folder failure becomes an exception here, so writeTicketsFile always receives a real
   * directory path.
   */
  public static void saveTickets(Ticket[] tickets) throws Exception {
    String dataDir = getDataDir();
    if (dataDir == null)
      throw new Exception("Retrieving/creating the data dir failed. See Android log for details");

    writeTicketsFile(tickets, dataDir, "scheine.lot");
  }

  public static void createDevEnabledFlag() throws IOException {
    File devEnabledFile = new File(getDataDir(), "devEnabled");
    if (!devEnabledFile.exists())
      devEnabledFile.createNewFile();
  }

  public static void writeTicketsFile(Ticket[] ticket, String dirName, String fileName) throws IOException, JSONException {
    // Serialises before opening the file. A JSON failure therefore leaves the existing file
    // untouched, because FileWriter truncates the file as soon as it is opened.
    String ticketString = TicketJson.ticketsToJson(ticket).toString();
    PrintWriter pw = null;
    try {
      pw = new PrintWriter(new FileWriter(new File(dirName, fileName)));
      pw.print(ticketString);
      // PrintWriter swallows I/O errors, so checkError is the only way to notice a failed write.
      // The flag is turned into an IOException here.
      if (pw.checkError())
        throw new IOException("Writing tickets file \"" + fileName + "\" failed.");
      Log.dm(logTag, "Tickets saved to external storage.");
    } catch (Exception e) {
      Log.e(logTag, "Saving tickets to external storage failed.", e);
      throw e;
    } finally {
      if(pw!=null)
        try {
          pw.close();
        } catch (Exception ignore) {
        }
    }
  }

  /**
   * Checks the ticket file directly without creating any folder. Returns false when the file is
   * missing, holds no tickets or cannot be read. Returns true when baseTickets is null and at
   * least one stored ticket exists, and otherwise the result of Ticket.overlaps. Errors are
   * logged, reported through AppUtils.sendErrorNotification and yield false.
   */
  public static boolean hasMatchingTickets(Ticket[] baseTickets) {
    try {
      String dataDirName = buildExternalPath("LottoSchonReich/data");
      File dataDir = new File(dataDirName);
      if (!dataDir.exists() || !dataDir.isDirectory()) return false;
      String fileName = "scheine.lot";
      File ticketsFile = new File(dataDir, fileName);
      if (!ticketsFile.exists() || !ticketsFile.isFile())
        return false;

      JSONObject ticketsJson = new JSONObject(readTicketsFile());
      Ticket[] availableTickets = TicketJson.ticketsFromJson(ticketsJson);
      if (availableTickets.length == 0) return false;

      if (baseTickets == null) return true;

      return Ticket.overlaps(baseTickets, availableTickets);
    } catch (Exception ex) {
      android.util.Log.e("Lotto", "Checking existence of tickets file \"" + "LottoSchonReich/data/scheine.lot" + "\" failed.", ex);
      AppUtils.sendErrorNotification("Checking existence of tickets file \"" + "LottoSchonReich/data/scheine.lot" + "\" failed.", ex);
    }
    return false;
  }

  /**
   * Converts to JSON before opening the file, so a conversion error leaves the old prefs.pre
   * intact. The prefs folder is the data folder. A checkError after printing is treated as a
   * failed write.
   */
  public static void savePrefs(AlarmSettings prefs) throws Exception {
    String prefsString = TicketJson.prefsToJson(prefs).toString();
    String dirName = getPrefsDir();
    if (dirName == null)
      throw new Exception("Retrieving/creating the prefs dir failed. See Android log for details");

    PrintWriter pw = null;
    try {
      String fileName = "prefs.pre";
      pw = new PrintWriter(new FileWriter(new File(dirName, fileName)));
      pw.print(prefsString);
      if (pw.checkError())
        throw new IOException("Writing prefs file \"" + fileName + "\" failed.");
      Log.d(logTag, "Prefs saved to external storage.");
    } catch (Exception e) {
      Log.e(logTag, "Saving Prefs to external storage failed.", e);
      throw e;
    } finally {
      if(pw!=null)
        try {
          pw.close();
        } catch (Exception ignore) {
        }
    }
  }
}
