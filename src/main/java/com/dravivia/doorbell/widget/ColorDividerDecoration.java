/*
 * Adds space under each row of a list and fills that space with a colour. getItemOffsets reserves
 * the space and onDraw paints one rectangle per visible child.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given height in dp below each row of a vertical list and paints it in the
 * given colour resource.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public ColorDividerDecoration(Context context, int colorRes, int heightDp) {
        paint.setColor(context.getResources().getColor(colorRes));
        // The dp height is rounded to pixels once. For example, 1 dp at density 2.75 gives 3 px.
        height = Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The band starts below the child's bottom margin. It spans the list's width inside
            // its left and right padding.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
        }
    }
}
