/*
 * Smoothly scrolls the ticket editor's scroll view to a vertical offset stored beforehand through
 * setTargetY. If the view lookup or the scroll fails, it logs the error and does not throw.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.widget.ScrollView;


import de.callavan.lotto.util.Log;

class ScrollRunnable implements Runnable {

    int scrollY;
    final TicketEditActivity activity;

    ScrollRunnable(final TicketEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final ScrollView scrollView = (ScrollView) activity.findViewById(R.id.ticket_view_scroll_view);
            scrollView.smoothScrollTo(0, scrollY);
        } catch (final Exception e) {
            Log.e(TicketEditActivity.TAG, "Scrolling to top failed.", e);
        }
    }

    /**
     * Returns the same instance, so a caller can set the target and post the runnable in one
     * expression.
     */
    final Runnable setTargetY(final int scrollY) {
        this.scrollY = scrollY;
        return this;
    }

}
