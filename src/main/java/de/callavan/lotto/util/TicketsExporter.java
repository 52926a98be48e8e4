/*
 * Builds an ACTION_SEND intent holding every ticket from the Lotteries singleton, filled through
 * TicketExporter, and returns null when writing fails.
 */
package de.callavan.lotto.util;

import android.content.Intent;

import app.lottery.filter.Lotteries;

/**
 * Exports all tickets into one file, see TicketExporter.
 */
public class TicketsExporter {

	private static final String TAG = AppUtils.getClassTag(TicketsExporter.class);

	/**
	 * Returns an ACTION_SEND intent with the tickets file, or null if it could not be written.
	 */
	public Intent createExportIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		try {
			if (new TicketExporter().fillIntent(intent, Lotteries.getInstance().getAllTickets())) {
				return intent;
			}
		} catch (Exception e) {
			// Covers exceptions from Lotteries or getAllTickets, which are thrown before
			// fillIntent's own handler can see them.
			Log.e(TAG, "Exporting all tickets failed.", e);
		}
		return null;
	}
}
