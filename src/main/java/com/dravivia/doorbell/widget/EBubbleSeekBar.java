/*
 * A 0–100 slider that draws a track, a filled part up to the thumb, and a rounded bubble above the
 * thumb with the rounded value. progress is kept as a float. getProgress and the bubble round it
 * to the nearest whole number. Touches map x to a value and, if a listener is set, report start,
 * change and stop by action. setProgress and setTouchable change state without any callback.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ren68.rexing.R;

/**
 * A horizontal slider from 0 to 100 with a bubble above the thumb showing the value. Only a drag
 * by the user reports to the listener; setProgress does not.
 */
public class EBubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void onStartTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void onStopTrackingTouch(EBubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    private static final int MAX = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float density;
    /**
     * A float, so a drag can land between whole values. The listener gets both the rounded and the
     * raw value.
     */
    private float progress;
    private boolean touchable = true;
    private OnProgressChangedListener listener;

    public EBubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFDDDDDD);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(getResources().getColor(R.color.colorPrimary));
        activePaint.setStrokeWidth(4 * density);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps to 0–100 and redraws only, with no listener call.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 10 dp. It also insets the track from both sides, so the thumb stays inside the view at 0 and
     * 100.
     */
    private float thumbRadius() {
        return 10 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent. Height wants 56 dp, but an exact or smaller at-most spec from
        // the parent wins.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float y = getHeight() - r - getPaddingBottom();
        // Maps progress onto the track. With left 30 and right 330, progress 50 puts the thumb at
        // x = 180.
        float x = left + (right - left) * progress / MAX;
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(left, y, x, y, activePaint);
        canvas.drawCircle(x, y, r, activePaint);
        // The bubble sits above the thumb with the whole value in it.
        bubble.set(x - 2 * r, y - 4.5f * r, x + 2 * r, y - 1.5f * r);
        // The bubble is 4r wide and 3r tall with corner radius r. Its bottom is 1.5r above the
        // track line, so it clears the thumb by half a radius.
        canvas.drawRoundRect(bubble, r, r, activePaint);
        // Subtracting half of ascent plus descent centres the digits vertically in the bubble.
        canvas.drawText(String.valueOf(getProgress()), x, bubble.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled()) {
            // Returning false leaves the gesture unconsumed, so the value does not change and no
            // move or up events follow.
            return false;
        }
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        // Works out the value from the touch point. With left 30 and right 330, a touch at x = 180
        // gives 50, and a touch left of 30 gives 0. Math.max(1, …) avoids dividing by zero when
        // the view is no wider than the thumb.
        progress = Math.max(0, Math.min(MAX, (event.getX() - left) * MAX / Math.max(1, right - left)));
        invalidate();
        if (listener == null) {
            // Without a listener the drag still moves the thumb.
            return true;
        }
        // Down starts, move changes, and up or cancel stops. Other actions, such as a second
        // pointer, only update the value.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this, getProgress(), progress, true);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onProgressChanged(this, getProgress(), progress, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this, getProgress(), progress);
                break;
            default:
                break;
        }
        return true;
    }
}
