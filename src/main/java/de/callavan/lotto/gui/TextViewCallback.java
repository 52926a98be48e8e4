/*
 * Callback that receives a TextView and applies a change to it.
 */
package de.callavan.lotto.gui;

import android.widget.TextView;

public interface TextViewCallback {
	public void apply(TextView textView);
}
