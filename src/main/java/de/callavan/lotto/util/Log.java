/*
 * Writes each record to the Android system log under the fixed tag "Lotto", with the caller's tag
 * appended to the message. By default it also writes the record to an HTML-formatted log.txt in
 * the directory set by setAppPrivateDir. The level methods d, i, w and e have overloads for a
 * numeric code with arguments, a plain message and a flag that skips the file, and w and e also
 * take a Throwable. dm logs only in developer mode or with the develop log enabled, and en also
 * sends an error notification. The file is rotated to log-old.txt at 30 KB, and logFilesToString
 * reads both files back.
 */
package de.callavan.lotto.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class Log {
	/**
	 * Set after a failed file write; together with an unset directory it stops further file
	 * writes.
	 */
	public static boolean loggingFailed;
	private static File appPrivateDir;

	public static void d(String tag, int errorCode, Object... args) {
		String message = formatMessage(errorCode, args);
		d(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message, true);
	}
  	
	public static void d(String tag, String message, boolean addToLogFile) {
    	android.util.Log.d("Lotto", message + tag);
		if (addToLogFile)
			writeRecord('D', tag, message, null, false);
	}

    public static void dm(String tag, String message) {
        Log.dm(tag, message, true);
    }

    public static void dm(String tag, String message, boolean addToLogFile) {
        if (!AppUtils.isDeveloperMode() && !AppUtils.isDevelopLogEnabled())
            return;
        android.util.Log.d("Lotto", "*Develop mode: " + message + tag);
        if (addToLogFile)
            writeRecord('D', tag, "*Develop mode: " + message, null, false);
    }

    public static void i(String tag, int errorCode, Object... args) {
        String message = formatMessage(errorCode, args);
        Log.i(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message, true);
    }
  	
    public static void i(String tag, String message, boolean addToLogFile) {
        android.util.Log.i("Lotto", message + tag);
        if (addToLogFile)
            writeRecord('I', tag, message, null, false);
    }
    
    /*** Always written to the log file, without tag and thread name. ***/
    public static void is(String tag, String message) {
        android.util.Log.i("Lotto", message + tag);
        writeRecord('I', tag, message, null, true);
    }
    
    public static void w(String tag, int errorCode, Object... args) {
        String message = formatMessage(errorCode, args);
        w(tag, message);
    }
    
    public static void w(String tag, String message) {
    	Log.w(tag, message, true);
    }
    
    public static void w(String tag, String message, boolean addToLogFile) {
    	android.util.Log.w("Lotto", message + tag);
    	if (addToLogFile)
    		writeRecord('W', tag, message, null, false);
    }
    
    public static void w(String tag, String message, Throwable t) {
    	Log.w(tag, message, t, true);
    }
    
    public static void w(String tag, int errorCode, Throwable t, Object... args) {
        String message = formatMessage(errorCode, args);
    	w(tag, message, t, true);
    }
    
    public static void w(String tag, String message, Throwable t, boolean addToLogFile) {
    	android.util.Log.w("Lotto", message + tag, t);
    	if (addToLogFile)
    		writeRecord('W', tag, message, t, false);
    }
    
    public static void e(String tag, int errorCode, Object... args) {
                String message = formatMessage(errorCode, args);
                e(tag, message);
    }

    public static void e(String tag, String message) {
    	Log.e(tag, message, true);
    }

    public static void e(String tag, String message, boolean addToLogFile) {
        android.util.Log.e("Lotto", message + tag);
		if (addToLogFile)
			writeRecord('E', tag, message, null, false);
    }

    public static void e(String tag, int errorCode, Throwable t, Object... args) {
        String message = formatMessage(errorCode, args);
        e(tag, message, t);
    }

    public static void e(String tag, String message, Throwable t) {
    	Log.e(tag, message, t, true);
    }
    
    public static void e(String tag, String message, Throwable t, boolean addToLogFile) {
    	android.util.Log.e("Lotto", message + tag, t);
    	if (addToLogFile)
    		writeRecord('E', tag, message, t, false);
    }

    public static void en(String tag, String message) {
    	e(tag, message, true);
    	AppUtils.sendErrorNotification(message, null);
    }

    public static void en(String tag, String message, Throwable t) {
    	e(tag, message, t, true);
    	AppUtils.sendErrorNotification(message, t);
    }

    private static void writeRecord(char level, String tag, String message, Throwable t, boolean includeAnyEdition) {
		// Once a write has failed and no directory is set, records reach only the system log.
		if (Log.loggingFailed && getAppPrivateDir() == null)
    		return;
    	
    	File logDir = getAppPrivateDir();
    	File logFile = null;
    	FileWriter fw = null;
    	PrintWriter pw = null;
    	try {
			logFile = new File(logDir, "log.txt");
			// An existing file may be rotated first; rotateLogFile then returns a fresh log.txt
			// path, which the appending writer creates.
			if (logFile.exists()) {
				File rotatedLogFile = rotateLogFile(logFile);
				fw = new FileWriter(rotatedLogFile, true);
			} else
				fw = new FileWriter(logFile);

			pw = new PrintWriter(fw);
			String prefix;
			String postfix;
			switch(level) {
			case 'W':
				prefix = "<br><u>";
				postfix = "</u>";
				break;
			case 'I':
				prefix = "<br><b>";
				postfix = "</b>";
				break;
			case 'E':
				prefix = "<br><b><u>";
				postfix = "</u></b>";
				break;
			default:
				prefix = "<br>";
				postfix = "";
			}

			// Only the message is escaped, so a '<' in it can't open a tag in the HTML log; the
			// tag and thread name are written as they are.
			String messageLight = message.replace("<", "&lt;");
			// The includeAnyEdition path, used by is, leaves out the tag and thread name; both
			// lines end with the process id and the edition suffix.
			if (includeAnyEdition)
				pw.println(prefix + new DayCalendar() + ' ' + level + ": " + messageLight + " pid=" + android.os.Process.myPid() + getEditionSuffix() + postfix);
			else
				pw.println(prefix + new DayCalendar() + ' ' + level + ": " + messageLight + tag + " thread=" + Thread.currentThread().getName() + " pid=" + android.os.Process.myPid() + getEditionSuffix() + postfix);
			// A Throwable adds its class, its message, its direct cause and one line per stack
			// frame, all in italics.
			if (t != null) {
				Throwable cause = t.getCause();
				String causeInfo = "";
				if (cause != null)
					causeInfo = "<br>Cause: " + cause.getClass().getName() + ": " + cause.getMessage();
				pw.print("<i>");
				pw.println("<br><b>&nbsp;&nbsp;&nbsp;" + t.getClass().getName() + ':' + t.getMessage() + causeInfo + "</b>");
				for (StackTraceElement element : t.getStackTrace())
					pw.println("<br>&nbsp;&nbsp;&nbsp;" + element.toString());
				pw.print("</i>");
			}
    	} catch (Exception ex) {
    		android.util.Log.e("Lotto", "Writing log record failed." + AppUtils.describeThrowable(ex));
    		Log.loggingFailed = true;
		} finally {
    		// Closing the PrintWriter also closes the wrapped FileWriter.
    		try {if (pw != null) pw.close();} catch (Exception ex2) {}
		}
	}
    	
    private static String getEditionSuffix() {
    	// The suffix is "Unknown" before a Prefs singleton is set; after that it is " Light" or "
    	// Full", depending on the lightActivated key.
    	if (Prefs.getInstance() == null)
    		return "Unknown";
    	if (Prefs.getInstance().getBoolean("lightActivated", false))
    		return " Light";
    	else
    		return " Full";
	}

	private static File rotateLogFile(File logFile) {
		// 30 * 1024 = 30720 bytes; smaller files keep growing.
		long lengthLimit = 30 * 1024;
		if (logFile.length() < lengthLimit)
	    	return logFile;
    	
    	File logDir = getAppPrivateDir();
		try {
			File oldLogFile = new File(logDir, "log-old.txt");
			// The previous old file is deleted first so the rename can take its name, which keeps
			// only one older generation.
			oldLogFile.delete();
			new File(logDir, "log.txt").renameTo(new File(logDir, "log-old.txt"));
			return new File(logDir, "log.txt");
    	} catch (Exception e) {
    		android.util.Log.e("Lotto", "Rotation log files failed.", e);
    	}
		// On failure the current file is still used and keeps growing.
		return logFile;
	}

	public static boolean isAppPrivateDirSet() {
    	return appPrivateDir != null;
    }
    
    /**
     * Uses getFilesDir of the given context; until this is called, getAppPrivateDir returns null.
     */
    public static void setAppPrivateDir(Context context) {
    	appPrivateDir = context.getFilesDir();
	}

	public static File getAppPrivateDir() {
		return appPrivateDir;
	}

	public static String logFilesToString() throws Exception {
		// Throws when no directory is set. Missing files are skipped, so an empty string means
		// neither file exists.
		File logDir = Log.getAppPrivateDir();
		if (logDir == null)
			throw new Exception("getLogDirPath() failed.");
		StringBuffer log = new StringBuffer();
		File oldLogFile = new File(logDir, "log-old.txt");
		// The old file is read first, then the current one, so the text comes out in the order it
		// was written.
		if (oldLogFile.exists())
			readLogFile(oldLogFile, log);
		File logFile = new File(logDir, "log.txt");
		if (logFile.exists())
			readLogFile(logFile, log);
		return log.toString();
	}

	private static void readLogFile(File logFile, StringBuffer log) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
			// Lines are joined with '\n' whatever their original line ending was.
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				log.append(line);
				log.append('\n');
			}
		} finally {
			try {if (br != null) br.close();} catch (Exception e2) {}
		}
	}

	public static String createTag(Class classOfactivity) {
    	return AppUtils.getClassTag(classOfactivity);
    }

	/**
	 * Builds "code: arg1, arg2". For example, code 42 with the args "x" and 7 gives "42: x, 7",
	 * and no args gives "42: ". Each argument must be non-null, because toString is called on it.
	 */
	private static String formatMessage(int errorCode, Object... args) {
		String firstPart = Integer.toString(errorCode);
		StringBuilder messageBuilder = new StringBuilder(firstPart);
		messageBuilder.append(": ");
		boolean firstArg = true;
		for (Object arg : args) {
			if (firstArg)
				firstArg = false;
			else
				messageBuilder.append(", ");
			messageBuilder.append(arg.toString());
		}
		return messageBuilder.toString();
	}
}
