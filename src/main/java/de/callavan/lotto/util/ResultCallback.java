/*
 * Callback for a keyed background result: onResult with a value, or onError with the exception.
 */
package de.callavan.lotto.util;

public interface ResultCallback {
	void onResult(String key, String value);
	void onError(String key, Exception ex);
}
