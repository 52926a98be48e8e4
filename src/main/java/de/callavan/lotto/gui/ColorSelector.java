/*
 * View filled with one colour that the user can pick. A selected view draws a small white dot in
 * its centre. A click selects the view and tells its ColorSelectorGroup, if it has one.
 * setSelected changes the state without telling the group, and redraws.
 */
package de.callavan.lotto.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.callavan.lotto.util.AppUtils;

public class ColorSelector extends View implements View.OnClickListener {

    static {
        AppUtils.getClassTag(ColorSelector.class);
    }

    private int color;
    private boolean selected;
    private Paint circlePaint;
    private Rect visibleRect;
    private ColorSelectorGroup colorSelectorGroup;

    /**
     * Display density is read once, from the first instance's resources, and shared by all
     * instances. The dot radius is 5 dp, so it is 15 px at density 3.
     */
    private static float density = 0;

    public ColorSelector(Context context) {
        super(context);
        init(context);
    }

    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        visibleRect = new Rect();
        circlePaint = new Paint();
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        setOnClickListener(this);
    }

    public ColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getColor() {
        return color;
    }

    public ColorSelectorGroup getColorSelectorGroup() {
        return colorSelectorGroup;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        // A click on a view that is already selected only redraws. The group is told only when the
        // view changes from unselected to selected.
        if (!selected) {
            selected = true;
            if (colorSelectorGroup != null) {
                colorSelectorGroup.select(this);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!selected) {
            return;
        }

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        getLocalVisibleRect(visibleRect);
        // Make Rect relative to the upper left corner:
        visibleRect.right -= visibleRect.left;
        visibleRect.left = 0;
        visibleRect.bottom -= visibleRect.top;
        visibleRect.top = 0;
        canvas.drawCircle(visibleRect.exactCenterX(), visibleRect.exactCenterY(), 5 * density, circlePaint);
    }

    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(color);
    }

    public void setColorSelectorGroup(ColorSelectorGroup colorSelectorGroup) {
        this.colorSelectorGroup = colorSelectorGroup;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
