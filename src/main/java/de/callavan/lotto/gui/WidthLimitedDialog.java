/*
 * Dialog base class that fixes its window width in dp at construction, using largeWidth when large
 * text is enabled. It applies that width on every show, capped at 95% of the display width. For
 * example, 400 dp at density 2 gives 800 px; on a 720 px display the cap is 684, so the window is
 * 684 px wide.
 */
package de.callavan.lotto.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class WidthLimitedDialog extends Dialog {
    
    private String tag = AppUtils.getClassTag(getClass());
    
    private Activity activity;
    
    private int width;

    public WidthLimitedDialog(Activity c, int width, int largeWidth) {
        super(c);
        this.width = width;
        this.activity = c;
        if (AppUtils.isLargeTextEnabled(c)) {
            this.width = largeWidth;
        }
    }

    @Override
    public void show() {
        // The layout is set after super.show so that it replaces the width the window gets when it
        // is shown.
        super.show();
        int dialogWidthPx = AppUtils.dpToPx(getContext(), width);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The cap is kept as a double and cut to int only when used, for example 0.95 × 1080 =
        // 1026.0.
        double limitedScreenWidth = size.x * 0.95;
        if (limitedScreenWidth < dialogWidthPx) {
            Log.w(tag, "Dialog width reduced from " + dialogWidthPx + " pixels to " + (int) limitedScreenWidth + " pixels due to device limitation.");
            dialogWidthPx = (int) limitedScreenWidth;
        }
        getWindow().setLayout(dialogWidthPx, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    
}
