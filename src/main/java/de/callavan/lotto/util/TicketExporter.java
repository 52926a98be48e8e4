/*
 * Writes the given tickets to a timestamped .lot file in the temp dir and attaches it to the
 * intent as an application/json file URI stream; any failure comes back as false.
 */
package de.callavan.lotto.util;

import android.content.Intent;
import android.net.Uri;

import app.lottery.filter.Ticket;

import java.io.File;

/**
 * Writes tickets as tickets JSON into a file in the temp dir and attaches it to an ACTION_SEND
 * intent. The file can be opened again by this app through its VIEW intent.
 */
public class TicketExporter {

	private static final String TAG = AppUtils.getClassTag(TicketExporter.class);

	/**
	 * Returns false if the file could not be written.
	 */
	public boolean fillIntent(Intent intent, Ticket... tickets) {
		try {
			String tempDir = AppStorage.getTempDir();
			if (tempDir == null) {
				return false;
			}
			String fileName = "scheine_" + AppUtils.getFileNameTimestamp() + ".lot";
			AppStorage.writeTicketsFile(tickets, tempDir, fileName);
			// Type and stream are set only after writeTicketsFile returns, so any failure before
			// this point leaves the intent untouched.
			intent.setType("application/json");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(tempDir, fileName)));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Exporting tickets failed.", e);
			return false;
		}
	}
}
