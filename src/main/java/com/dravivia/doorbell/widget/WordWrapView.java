/*
 * Rows are built twice with the same rule. onMeasure walks the children that are not GONE and adds
 * up the row heights to find its own height, and onLayout walks them again with the sizes measured
 * there to place each child. If the two loops broke rows differently, children would land outside
 * the measured height.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child would not
 * fit, with a gap of 10 dp between children and rows.
 */
public class WordWrapView extends ViewGroup {
    /**
     * Gap in pixels, taken from the screen density; at a density of 2.0 it is 20 px.
     */
    private final int gap;

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (context.getResources().getDisplayMetrics().density * 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the children on one row, with the horizontal padding removed.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowsHeight = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // AT_MOST lets a child narrower than the row keep its own width and limits a wider
            // child to the row's width. The height is left unbounded.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test keeps the first child of a row on that row even when it is too wide,
            // so no row is ever empty. With maxWidth 300, a gap of 20 and children 120 wide, x
            // goes 0 → 140 → 280, and the third child (280 + 120 > 300) starts a new row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                rowsHeight += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The loop adds a row's height only when it breaks to a new row, so the last row is added
        // here. With no visible children the height is just the padding.
        int height = rowsHeight + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The same break rule as onMeasure, so the rows match the height that was measured.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
