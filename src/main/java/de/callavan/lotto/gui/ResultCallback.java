/*
 * Reports the outcome of an operation: either success, or failure together with its exception.
 */
package de.callavan.lotto.gui;

public interface ResultCallback {
	void onSuccess();

	void onFailure(Exception ex);
}
