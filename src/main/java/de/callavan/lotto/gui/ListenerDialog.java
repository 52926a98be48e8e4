/*
 * Dialog base that holds one DrawingListener for subclasses and callers; the listener stays null
 * until setListener is called.
 */
package de.callavan.lotto.gui;

import android.app.Dialog;
import android.content.Context;

public abstract class ListenerDialog extends Dialog {

    private DrawingListener listener;

    public ListenerDialog(Context context) {
        super(context);
    }

    public DrawingListener getListener() {
        return listener;
    }

    public void setListener(DrawingListener listener) {
        this.listener = listener;
    }
}
