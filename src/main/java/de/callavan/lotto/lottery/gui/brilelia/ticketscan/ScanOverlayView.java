/*
 * Draws a 7x7 grid of circles over the current spiel bitmap and turns taps on those circles into
 * number selections. Circle positions come from the current ScannedSchein's hotspot centers.
 * Colors and visibility come from the activity's shared SpielSelections for this view's spielNo,
 * plus the numbers passed to setZahlen. Taps are matched against the same centers using the radius
 * computed in the last draw, so hit-testing depends on onDraw having run. startFade darkens the
 * background and steps it back to transparent, and the circles stay hidden while it runs.
 */
package de.callavan.lotto.lottery.gui.brilelia.ticketscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.ScannedSchein;
import de.callavan.lotto.lottery.gui.brilelia.ticketscan.scanning.SpielSelections;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.SortedSet;

public class ScanOverlayView extends android.view.View implements android.view.View.OnTouchListener {
    private static final String logTag = AppUtils.getClassTag(ScanOverlayView.class);
    private Handler handler;
    /**
     * Numbers proposed by the scan: drawn as red outlines, while every other visible field gets a
     * green outline.
     */
    private SortedSet<Integer> zahlen;
    private int spielNo;
    private int alpha;
    /**
     * Half the horizontal distance between the first two hotspot centers. It is refreshed on every
     * draw that is not fading and serves as the tap hit radius; it is zero until the first draw.
     */
    private int radius;
    /**
     * True while the fade runnable is stepping; onDraw skips the circles then.
     */
    private boolean fading;
    /**
     * Size forced by setSize; zero keeps the normal measured size.
     */
    private int measuredWidth, measuredHeight;
    private FadeRunnable fadeRunnable;

    private ZahlSelectedListener zahlSelectedListener;

    public ScanOverlayView(Context context) {
        super(context);
        this.setOnTouchListener(this);
        fadeRunnable = new FadeRunnable();
    }

    public int getSpielNo() {
        return spielNo;
    }

    public ZahlSelectedListener getZahlSelectedListener() {
        return zahlSelectedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fading) return;
        float resizeFactor = ScannedSchein.getCurrent().getSpielInfo().resizeFactor;
        SpielSelections selections = SpielScanActivity.getSelections();
        Rect canvasRect = new Rect();
        Paint paint = new Paint();
        //Painte Kreise
        getLocalVisibleRect(canvasRect);
        PointF[] centers = ScannedSchein.getCurrent().computeHotspotCenters();
        // Example: centers at x=40 and x=70 give radius 15.
        radius = (int) ((centers[1].x - centers[0].x) / 2d);
        for (int i = 0; i < centers.length; i++) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * resizeFactor);

            if (zahlen != null && zahlen.contains(i + 1))
                paint.setColor(Color.RED);
            else
                paint.setColor(Color.GREEN);

            // A manual cross overrides the scan color and fills the circle.
            if (selections.isCrossed(spielNo, i + 1)) {
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            // Excluded fields get no circle, but onTouch still hit-tests them.
            if (!selections.isExcluded(spielNo, i + 1))
                canvas.drawCircle(centers[i].x, centers[i].y, scaleRadius(resizeFactor), paint);

        }
    }

    /**
     * Uses the same half-width, 8 * resizeFactor, that ScannedSchein uses for its hotspot squares,
     * so each circle spans the sampled area.
     */
    private float scaleRadius(float factor) {
        return 8.f * factor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is replaced only when both sizes were set through setSize.
        if (measuredWidth > 0 && measuredHeight > 0)
            setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX(), y = event.getY();

        // Masking strips the pointer index bits from the action code before comparing.
        action &= MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            PointF[] centers = ScannedSchein.getCurrent().computeHotspotCenters();
            for (int i = 0; i < centers.length; i++) {
                // The first center within radius wins. Index i maps to number i+1 because centers
                // are stored row by row.
                if ((float) Math.sqrt(Math.pow(centers[i].x - x, 2) + Math.pow(centers[i].y - y, 2)) <= radius) {
                    if ( zahlSelectedListener != null )
                        zahlSelectedListener.onZahlSelected(i + 1);
                    Log.d(logTag, "Select Zahl = " + (i + 1));
                    break;
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setSpielNo(int spielNo) {
        this.spielNo = spielNo;
    }

    public void setZahlSelectedListener(ZahlSelectedListener zahlChangedListener) {
        this.zahlSelectedListener = zahlChangedListener;
    }

    public void setZahlen(SortedSet<Integer> zahlen) {
        this.zahlen = zahlen;
    }

    public void setSize(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    /**
     * The Handler binds to the calling thread, so this must run on a thread with a Looper.
     */
    public void startFade() {
        this.handler = new Handler();
        // The runnable subtracts 26 before its first paint, so the visible alpha steps through
        // 254, 228, ... 20, then 0: eleven steps about 50 ms apart.
        alpha = 280;                           // start with full alpha
        this.handler.post(fadeRunnable);     // execute this code from the handler
    }

    private class FadeRunnable implements Runnable {
        @Override
        public void run() {
            alpha -= 26;
            if (alpha < 0) alpha = 0;              // check if it needs to end
            // Alpha goes in the top byte with zero RGB, which gives a translucent black
            // background.
            setBackgroundColor(alpha << 24);
            fading = true;
            invalidate();
            if (alpha > 0) {
                handler.postDelayed(this, 50);       // continue if necessary
            } else {
                // Circles return on the next draw once this is cleared.
                fading = false;
            }
        }
    }
}
