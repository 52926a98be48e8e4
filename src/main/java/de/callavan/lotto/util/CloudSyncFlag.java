/*
 * Creates a one-character marker file in the app data directory whose name and content depend on
 * whether premium is activated: cloudSync2 with "+", or cloudSync1 with "-".
 */
package de.callavan.lotto.util;

import de.callavan.lotto.gui.MainActivity;

import java.io.File;
import java.io.FileWriter;

public class CloudSyncFlag {
	private static final String tag = AppUtils.getClassTag(CloudSyncFlag.class);

	public CloudSyncFlag() {
		// only static methods
	}

	public static boolean writeCloudSyncFlag()  {
		String fileName = "cloudSync";
		if (MainActivity.premiumActivated)
			fileName += '2';
		else
			fileName += '1';
		FileWriter fw = null;
		boolean flagWritten = false;
		try {
			File cloudSyncFlag = new File(AppStorage.getDataDir(), fileName);
			// An existing flag file counts as success and is left unchanged; a write failure
			// returns false.
			if (cloudSyncFlag.exists())
				return true;
			fw = new FileWriter(cloudSyncFlag);
			fw.write(MainActivity.premiumActivated ? "+" : "-");
			Log.i(tag, fileName + " file created in data directory.");
			flagWritten = true;
		} catch (Exception e) {
			Log.e(tag, "Creating / overwriting " + fileName + " file failed.", e);
		} finally {
			try {
				if (fw != null) fw.close();
			} catch (Exception e2) {}
		}
		return flagWritten;
	}
}
