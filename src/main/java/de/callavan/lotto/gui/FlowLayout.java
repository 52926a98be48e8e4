/*
 * Arranges child views left to right in rows, starting a new row whenever the next child would
 * overflow the width inside the horizontal padding, much like words wrapping in a paragraph.
 * onMeasure walks the children once, sums the widest row and the stacked row heights, and reports
 * that as the container's size. onLayout walks them again, records each row's views, height and
 * starting x in three parallel lists, and then places each child. The container's gravity shifts
 * whole rows sideways and the block of rows up or down, while a child's own layout_gravity moves
 * it vertically inside its row. Both passes cast child params to FlowLayout.LayoutParams, and the
 * overridden param factories keep that cast valid.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;


import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {
    /**
     * Default gravity is top-start, or top-left on platforms without relative gravity; setGravity
     * fills in the same defaults for any axis a caller leaves unset.
     */
    private int gravity = (supportsRtlGravity() ? Gravity.START : Gravity.LEFT)
            | Gravity.TOP;
    /**
     * Parallel per-row lists rebuilt by every onLayout: index i in rows, rowHeights and rowLefts
     * describes the same row, so the three are always cleared and appended together.
     */
    private final List<List<View>> rows = new ArrayList<List<View>>();
    private final List<Integer> rowHeights = new ArrayList<Integer>();
    private final List<Integer> rowLefts = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads android:gravity from the FlowLayout styleable; only a positive value replaces the
        // default, so an absent attribute (-1) keeps top-start.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout, defStyle, 0);
        try {
            int i = a.getInt(R.styleable.FlowLayout_android_gravity, -1);
            if (i > 0) {
                setGravity(i);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        // Only FlowLayout.LayoutParams are accepted, so the framework converts any other params
        // through generateLayoutParams and the casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent both ways; onMeasure then gives them an
        // EXACTLY width equal to the inner width minus their margins.
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(
            final ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new FlowLayout.LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Per-child android:layout_gravity, or -1 when unset; -1 is not a vertical gravity, so
         * onLayout leaves such a child top-aligned in its row.
         */
        public int gravity = -1;

        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
            final TypedArray a = c.obtainStyledAttributes(attrs,
                    R.styleable.FlowLayout_Layout);
            try {
                gravity = a.getInt(
                        R.styleable.FlowLayout_Layout_android_layout_gravity,
                        -1);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }

        public LayoutParams(final ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }

    /**
     * Relative START and END gravity is used from API 14 on; older platforms fall back to LEFT.
     */
    private static boolean supportsRtlGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row bookkeeping starts empty on each pass because children or their sizes may have
        // changed since the last layout.
        rows.clear();
        rowHeights.clear();
        rowLefts.clear();

        // Rows wrap against the width inside the horizontal padding; the full height, padding
        // included, is used only for vertical gravity.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();
        final int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        float horizontalGravityFactor;
        List<View> row = new ArrayList<View>();
        int rowWidth = 0;
        int rowHeight = 0;
        // Turns horizontal gravity into a share of each row's spare width: 0 keeps rows flush
        // left, 0.5 centres them, 1 pushes them right. The mask drops the relative bit, so START
        // lands on the LEFT case and END on RIGHT.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.LEFT:
        default:
            horizontalGravityFactor = 0;
            break;
        case Gravity.CENTER_HORIZONTAL:
            horizontalGravityFactor = .5f;
            break;
        case Gravity.RIGHT:
            horizontalGravityFactor = 1;
            break;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // GONE children take no space and join no row.
            if (child.getVisibility() != View.GONE) {

                final LayoutParams lp = (LayoutParams) child
                        .getLayoutParams();

                final int childw = child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
                final int childh = child.getMeasuredHeight()
                        + lp.bottomMargin + lp.topMargin;
                // When the child would overflow, the open row is closed first (its height, views
                // and left offset are stored and the running top advances), and then the child
                // starts a fresh row.
                if (rowWidth + childw > width) {
                    rowHeights.add(rowHeight);
                    rows.add(row);
                    // Spare width times the gravity factor, plus the left padding: with width 300,
                    // a 200-wide row and centre gravity, (300 - 200) * 0.5 = 50.
                    rowLefts.add((int) ((width - rowWidth)
                            * horizontalGravityFactor)
                            + paddingLeft);
                    // paddingTop serves as the running bottom of the rows so far and ends as the
                    // top padding plus all row heights.
                    paddingTop += rowHeight;

                    rowWidth = 0;
                    rowHeight = 0;
                    row = new ArrayList<View>();
                }
                rowWidth += childw;
                rowHeight = Math.max(rowHeight, childh);
                row.add(child);
            }
        }
        // The last open row is never closed inside the loop, so it is stored here; with no visible
        // children this stores one empty row of height zero.
        rowHeights.add(rowHeight);
        rows.add(row);
        rowLefts.add((int) ((width - rowWidth) * horizontalGravityFactor)
                + paddingLeft);
        paddingTop += rowHeight;

        int verticalGravityMargin = 0;

        // Every row moves down by the same amount of leftover height: with height 500 and rows
        // ending at 300, centre gives 100 and bottom gives 200.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.TOP:
        default:
            break;
        case Gravity.CENTER_VERTICAL:
            verticalGravityMargin = (height - paddingTop) / 2;
            break;
        case Gravity.BOTTOM:
            verticalGravityMargin = height - paddingTop;
            break;
        }

        count = rows.size();
        // Second pass: rows go from the top padding downward, and within a row each child's x
        // advances by its width plus both margins.
        int childTop = getPaddingTop();
        for (int i = 0; i < count; i++) {
            rowHeight = rowHeights.get(i);
            row = rows.get(i);
            int childLeft = rowLefts.get(i);
            int num = row.size();
            for (int j = 0; j < num; j++) {
                View child = row.get(j);
                if (child.getVisibility() != View.GONE) {

                    final LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();

                    // A child asking to match the parent's height is measured again to exactly the
                    // row height minus its vertical margins, so it stretches to the tallest
                    // sibling in the row; its width spec follows the same rules as in onMeasure.
                    if (lp.height == LayoutParams.MATCH_PARENT) {
                        int childWidthSpec;
                        if (lp.width == LayoutParams.MATCH_PARENT) {
                            childWidthSpec = MeasureSpec.makeMeasureSpec(
                                    width - lp.leftMargin - lp.rightMargin,
                                    MeasureSpec.EXACTLY);
                        } else if (lp.width < 0) {
                            childWidthSpec = MeasureSpec.makeMeasureSpec(
                                    width, MeasureSpec.AT_MOST);
                        } else {
                            childWidthSpec = MeasureSpec.makeMeasureSpec(
                                    lp.width, MeasureSpec.EXACTLY);
                        }
                        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                                rowHeight - lp.topMargin - lp.bottomMargin,
                                MeasureSpec.EXACTLY);

                        child.measure(childWidthSpec, childHeightSpec);
                    }

                    int childWidth = child.getMeasuredWidth();
                    final int childHeight = child.getMeasuredHeight();

                    float childVerticalGravityFactor;
                    // Only a vertical layout_gravity moves the child inside its row: centre places
                    // it halfway through the slack and bottom at its end, and CENTER counts as
                    // vertical centring.
                    if (Gravity.isVertical(lp.gravity)) {
                        int childGravity = lp.gravity;
                        switch (childGravity) {
                        case Gravity.TOP:
                        default:
                            childVerticalGravityFactor = 0;
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            childVerticalGravityFactor = .5f;
                            break;
                        case Gravity.BOTTOM:
                            childVerticalGravityFactor = 1;
                            break;
                        }
                    } else {
                        childVerticalGravityFactor = 0;
                    }
                    // Slack is the row height left over after the child and its margins: a 60-high
                    // row holding a 40-high child with no margins, centred, gives 0.5 * (60 - 40)
                    // = 10 pixels down.
                    final float childHeightOffset = childVerticalGravityFactor
                            * (rowHeight - childHeight - lp.topMargin - lp.bottomMargin);
                    child.layout(childLeft + lp.leftMargin,
                            childTop + lp.topMargin
                                    + (int) childHeightOffset
                                    + verticalGravityMargin,
                            childLeft + childWidth + lp.leftMargin,
                            childTop + childHeight + lp.topMargin
                                    + (int) childHeightOffset
                                    + verticalGravityMargin);
                    childLeft += childWidth + lp.leftMargin + lp.rightMargin;
                }
            }
            childTop += rowHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a provisional size, which the setMeasuredDimension call at the end
        // replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The available row width excludes the horizontal padding; the height stays the raw spec
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth = 0;

        int rowWidth = 0;
        int rowHeight = 0;
        // paddingHeight starts as the vertical padding, collects each finished row's height and
        // ends as the measured content height.
        int paddingHeight = getPaddingTop() + getPaddingBottom();

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            // No wrap closes the final row, so its width and height are folded in when the last
            // child is reached, even when that child is GONE.
            boolean isLast = i == count - 1 ? true : false;
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                if (isLast) {
                    maxWidth = Math.max(maxWidth, rowWidth);
                    paddingHeight += rowHeight;
                }
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, rowWidth,
                    heightMeasureSpec, paddingHeight);

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childw;

            int childWidthSpec;
            // Width spec: match_parent becomes exactly the inner width less margins, wrap_content
            // (negative) is capped at the inner width, and a fixed size is used exactly.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(
                        width - lp.leftMargin - lp.rightMargin,
                        MeasureSpec.EXACTLY);
            } else if (lp.width < 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(width,
                        MeasureSpec.AT_MOST);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width,
                        MeasureSpec.EXACTLY);
            }
            int childHeightSpec;
            // Height spec: wrap_content and match_parent are bounded by the parent's height unless
            // that height is UNSPECIFIED, and fixed heights are used exactly; match_parent
            // children are stretched to their row later in onLayout.
            if (lp.height < 0) {
                childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec
                        .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec
                                .makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
                        MeasureSpec.EXACTLY);
            }

            child.measure(childWidthSpec, childHeightSpec);

            childw = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;

            // Same wrap test as onLayout: with an inner width of 300 and three children 120 wide,
            // the rows are 240 and 120, so maxWidth ends at 240.
            if (rowWidth + childw > width) {
                maxWidth = Math.max(maxWidth, rowWidth);
                rowWidth = childw;
                paddingHeight += rowHeight;
                rowHeight = child.getMeasuredHeight() + lp.topMargin
                        + lp.bottomMargin;
            } else {
                rowWidth += childw;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight()
                        + lp.topMargin + lp.bottomMargin);
            }

            if (isLast) {
                maxWidth = Math.max(maxWidth, rowWidth);
                paddingHeight += rowHeight;
            }
        }

        int totalWidth = maxWidth + getPaddingLeft() + getPaddingRight();

        // Under an EXACTLY width the spec size wins; otherwise the widest row plus padding is
        // reported, even in AT_MOST mode. Height is the spec size only when exact, else the summed
        // rows plus padding.
        setMeasuredDimension(widthMode != MeasureSpec.EXACTLY ? totalWidth
                : MeasureSpec.getSize(widthMeasureSpec),
                heightMode == MeasureSpec.EXACTLY ? height
                : paddingHeight);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravity) {
        // An unchanged value skips the relayout. Missing axes are filled with start (or left) and
        // top before storing, so the stored gravity always carries a horizontal and a vertical
        // part.
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= supportsRtlGravity() ? Gravity.START : Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.gravity = gravity;
            requestLayout();
        }
    }

}
