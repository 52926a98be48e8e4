/*
 * Imports tickets from the data of a view intent in the background. doInBackground gets JSON text
 * from readIntentData and hands it to importJson of the base class, which parses, merges and sets
 * succeeded. Any exception while reading is caught and recorded in errorMessage, and the base
 * class reports the result on the UI thread.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;


import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ViewIntentTicketsImporter extends AbstractTicketsImporter {

	private static final String logTag = AppUtils.getClassTag(ViewIntentTicketsImporter.class);
	private String intentData;

	public ViewIntentTicketsImporter(Activity activity, String intentData) {
		super(activity, R.string.async_tickets_importer_view_intent_wait_msg);
		this.intentData = intentData;
	}

	// Create data for JSON parsing from the intent data
	private String readIntentData() throws Exception {
		// Use intent data that has already been read, if there is any
		Prefs theIni = Prefs.getInstance();
		// Text stored under this key by an earlier step is used in place of the URI and is not
		// checked for a JSON start.
		String intentUri = theIni.getString("actionViewIntentData", null);
		if (intentUri != null) {
			Log.dm(logTag, "Intent data already read in class InitialSettingsActivityBase.");
			// Reset, so the stored data is processed only once.
			theIni.putString("actionViewIntentData", null);
			return intentUri;
		}
		BufferedReader iReader = null;
		StringBuilder aBuilder = new StringBuilder();
		Log.d(logTag, intentData);
		try {
			{
				// The intent data is taken as a URI and opened through the content resolver; the
				// stream is decoded with the platform default charset.
				Uri fileUri = Uri.parse(intentData);
				ContentResolver resolver = getActivity().getContentResolver();
				InputStream input = resolver.openInputStream(fileUri);
				iReader = new BufferedReader(new InputStreamReader(input));
			}
			boolean firstLine = true;
			for (;;) {
				String aLine = iReader.readLine();
				if (aLine == null) {
					break;
				}
				// Lines are joined with no separator, because readLine drops line ends.
				aBuilder.append(aLine);
				if (firstLine) {
					firstLine = false;
					// Only the first line is checked; a file not starting with {" sets the no-JSON
					// message and aborts before reading further.
					if (!aLine.startsWith("{\"")) {
						errorMessageId = R.string.async_tickets_importer_base_no_json_file;
						throw new Exception("Intent data doesn't start with {\"");
					}
				}
			}
		}
		finally {
			// Close errors are ignored so they cannot replace the result or the exception from
			// reading.
			if (iReader != null) {
				try {
					iReader.close();
				} catch (Exception e) {
				}
			}
		}
		Log.d(logTag, aBuilder.toString());
		return aBuilder.toString();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			String ticketsJsonData = readIntentData();
			importJson(ticketsJsonData);
			Log.d(logTag, "Imported tickets: " + ticketsJsonData);
		} catch (Exception e) {
			Log.e(logTag, "Importing tickets file failed.", e);
			// importJson handles its own failures, so this catch only sees errors from reading the
			// data.
			errorMessage = "Reading intent data  failed. " + AppUtils.describeThrowable(e);
			succeeded = false;
		}
		return null;
	}
	
}
