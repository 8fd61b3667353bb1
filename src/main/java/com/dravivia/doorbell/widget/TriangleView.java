/*
 * Draws a rounded white triangle that holds three mode circles, one near the top centre and two
 * lower left and right, each with a caption bent along an arc around it, and reports touches on
 * them. onMeasure derives the height from the width and builds the triangle path. onDraw reads the
 * same fractions of viewWidth and viewHeight to place the circles, the captions and three thick
 * connecting lines. Each line starts on its circle centre with zero length; the getters give
 * target endpoints and the setters move the free ends. All three targets meet at (viewWidth/2,
 * 2·viewHeight/3), where the check bitmap appears after setClosed(false).
 */
package com.dravivia.doorbell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class TriangleView extends View {

    /**
     * Values 1, 2 and 3 match the literals onDraw compares selectedMode with, so MODE_A lights the
     * top circle, MODE_B the lower left and MODE_C the lower right.
     */
    public static int MODE_A = 1;
    public static int MODE_B = 2;
    public static int MODE_C = 3;

    private String logTag = "TriangleView";

    private Context context;
    private Paint trianglePaint, linePaint, circleSelectedPaint, circleUnselectedPaint,updatePaint;
    private float circleAX, circleAY, circleBX, circleBY, circleCX, circleCY;
    float touchDownX, touchDownY;
    private Paint bitmapPaint,textPaint;
    int viewWidth, viewHeight;
    float lineAStopY, lineBStopX, lineCStopX, lineBStopY, lineCStopY, cornerRadius;
    /**
     * The initial 0 matches no mode, so every circle uses the unselected paint until
     * setSelectedMode is called.
     */
    public int selectedMode = 0;
    private float viewX, viewY;
    int[] location;

    /**
     * Added below the triangle in setMeasuredDimension, so the view is 10dp taller than the
     * triangle it draws.
     */
    private int extraHeight = 0;
    /**
     * Subtracted from every vertical position in drawing; nothing in this class changes it from 0,
     * so positions are plain fractions of viewHeight.
     */
    private int topOffset = 0;
    /**
     * Replaced by 32dp in initPaints; it is the drawn radius, half the connecting-line width and
     * half the side of each square touch area.
     */
    private int circleRadius = 100;
    private int arcPadding;
    Bitmap checkBitmap;

    Path trianglePath;
    CornerPathEffect cornerEffect;
    /**
     * While true, the check bitmap at the meeting point is not drawn.
     */
    boolean closed;
    private OnSelectListener listener;

    public void setOnTouchListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {

        /**
         * 切换模式
         *
         * @param cicleIndex A B C 中的哪一个
         * @param state      up 还是down
         */
        void onSelect(int cicleIndex, int state);

    }

    /**
     * A message with what 1 schedules a redraw; returning false lets the Handler's own
     * handleMessage run after this callback as well.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 1:
                invalidate();
                break;
            default:
                break;
        }
        return false;
    });

    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
        invalidate();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        location = new int[2];
        trianglePath = new Path();
        closed = true;
        this.context = context;
        initPaints();
    }


    private void initPaints() {
        // circleRadius must be converted before linePaint takes its stroke width from it further
        // down.
        circleRadius = ScreenUtils.dp2px(context, 32);
        extraHeight = ScreenUtils.dp2px(context, 10);
        arcPadding = ScreenUtils.dp2px(context, 5);
        circleUnselectedPaint = new Paint();
        circleUnselectedPaint.setAntiAlias(true);
        circleUnselectedPaint.setColor(getResources().getColor(R.color.circle_bg_un));
        circleSelectedPaint = new Paint();
        circleSelectedPaint.setAntiAlias(true);
        circleSelectedPaint.setColor(getResources().getColor(R.color.circle_bg_sel));
        trianglePaint = new Paint();
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(getResources().getColor(R.color.white));
        // The 10dp blur draws a shadow that spreads past the path's edges on every side.
        trianglePaint.setShadowLayer(ScreenUtils.dp2px(context, 10), 0, 0, getResources().getColor(R.color.alpha_black_bg));
        updatePaint = new Paint();
        updatePaint.setAntiAlias(true);
        updatePaint.setColor(getResources().getColor(R.color.alpha_black_update));
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.circle_selected));
        // A stroke as wide as the circle's diameter with a round cap makes each line look like its
        // circle stretched toward the line's free end.
        linePaint.setStrokeWidth( circleRadius* 2);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.text_color_black));
        textPaint.setTextSize(ScreenUtils.sp2px(context, 12));
        textPaint.setShadowLayer(ScreenUtils.dp2px(context, 0.5f), 0, 0, getResources().getColor(R.color.text_color_black));
        checkBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.his_item_check);
    }

    public float getStartY() {
        // One third of viewHeight: the centre Y of the top circle and the start of line A.
        return viewHeight / 3.0f - topOffset;
    }

    public float getCircleALineStopY() {
        // h/3 + (h − h/3)/2 equals 2h/3 while topOffset is 0; for h = 519 that is 173 + 173 = 346,
        // the point where all three lines meet and the check bitmap is centred.
        return viewHeight / 3.0f - topOffset + (viewHeight - viewHeight / 3.0f - topOffset) / 2.0f;
    }

    public float getCircleBLineStartX() {
        return viewWidth / 4.0f;
    }

    public float getCircleBLineStartY() {
        // Besides returning 5h/6, this assigns lineBStopY, which moves line B's free end back to
        // its start height until a setter or onMeasure changes it again.
        return lineBStopY = viewHeight * 5 / 6.0f - topOffset;
    }

    public float getCircleBLineStopX() {
        // w/4 + w/4 = w/2, so line B ends on the vertical centre line.
        return viewWidth / 4.0f + viewWidth / 4.0f;
    }

    public float getCircleBLineStopY() {
        // 5h/6 − h/6 = 2h/3 while topOffset is 0, and the result is also stored into lineBStopY;
        // for h = 519 that is 346.
        return lineBStopY = viewHeight * 5 / 6.0f - topOffset - viewHeight / 6.0f - topOffset / 2 ;
    }

    public float getCircleCLineStartX() {
        return viewWidth * 3.0f / 4.0f;
    }

    public float getCircleCLineStartY() {
        // Also stores 5h/6 into lineCStopY, returning line C's free end to circle C's height.
        return lineCStopY = viewHeight * 5 / 6.0f - topOffset;
    }

    public float getCircleCLineStopX() {
        // 3w/4 − w/4 = w/2, the same meeting X as lines A and B.
        return viewWidth * 3.0f / 4.0f - viewWidth / 4.0f;
    }

    public float getCircleCLineStopY() {
        return viewHeight * 5 / 6.0f - viewHeight / 6.0f - topOffset - topOffset / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The triangle is drawn first, then the lines, then each circle, so a circle covers the
        // round-capped start of its line.
        canvas.drawPath(trianglePath, trianglePaint);
        canvas.drawLine(viewWidth / 2.0f, viewHeight / 3.0f - topOffset, viewWidth / 2.0f, lineAStopY, linePaint);
        canvas.drawLine(viewWidth / 4.0f, viewHeight * 5 / 6.0f - topOffset, lineBStopX, lineBStopY, linePaint);
        canvas.drawLine(viewWidth * 3 / 4f, viewHeight * 5 / 6.0f - topOffset, lineCStopX, lineCStopY, linePaint);
        if (selectedMode == 1) {
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 3.0f - topOffset, circleRadius, circleSelectedPaint);
        } else {
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 3.0f - topOffset, circleRadius, circleUnselectedPaint);
        }
        String person = getResources().getString(R.string.human_detection_notification_text);
        int aa =  ((int)textPaint.measureText(person));
        // cc is the truncated circumference in pixels of a circle 10px larger than circleRadius; a
        // caption's pixel width divided by it gives the share of a full turn that the caption
        // needs.
        int cc = (int) (2 * Math.PI * (circleRadius + 10));
        // The oval encloses the circle at circleRadius + arcPadding, so the caption runs just
        // outside the circle's edge.
        RectF rectF = new RectF((int) (viewWidth / 2.0f - circleRadius - arcPadding) , (int)(viewHeight / 3.0f - topOffset - circleRadius - arcPadding),(int)(viewWidth / 2.0f + circleRadius + arcPadding), (int)(viewHeight / 3.0f - topOffset + circleRadius+ arcPadding));
        Path mPath = new Path();
        // The sweep is 360·aa/cc degrees in integer arithmetic, and the start is 270 minus half
        // the sweep, which centres the caption at 270°, the top of the circle in Canvas's
        // clockwise angles. Example: circleRadius 96px gives cc = 666, and a 120px caption sweeps
        // 64° from 238° to 302°.
        mPath.addArc(rectF, 180 - 360 * aa / cc / 2+ 90, 360 * aa / cc);
        canvas.drawTextOnPath(person, mPath, 0, 0, textPaint);

        if (selectedMode == 2) {
            canvas.drawCircle(viewWidth / 4.0f, viewHeight * 5 / 6.0f - topOffset, circleRadius, circleSelectedPaint);
        } else {
            canvas.drawCircle(viewWidth / 4.0f, viewHeight * 5 / 6.0f - topOffset, circleRadius, circleUnselectedPaint);
        }
        String live = getResources().getString(R.string.human_detection_notification_img);
        int dd = ((int)textPaint.measureText(live));
        rectF = new RectF((int) (viewWidth / 4.0f  - circleRadius -arcPadding) , (int)( viewHeight  * 5 / 6.0f - topOffset - circleRadius - arcPadding),  (int)(viewWidth / 4.0f  + circleRadius + arcPadding), (int)(viewHeight * 5 / 6.0f - topOffset + circleRadius+ arcPadding));
        mPath = new Path();
        // 文字宽于圆的直径时使用固定的起始角度
        mPath.addArc(rectF, dd > circleRadius * 2 ? 70 : 180 - 360 * dd / cc / 2+315, 360 * dd / cc);
        canvas.drawTextOnPath(live,mPath, 0, 0, textPaint);

        if (selectedMode == 3) {
            canvas.drawCircle(viewWidth * 3 / 4.0f, viewHeight * 5 / 6.0f - topOffset, circleRadius, circleSelectedPaint);
        } else {
            canvas.drawCircle(viewWidth * 3 / 4.0f, viewHeight * 5 / 6.0f - topOffset, circleRadius, circleUnselectedPaint);
        }
        String video = getResources().getString(R.string.human_detection_notification_video);
        int ee = ((int)textPaint.measureText(video));
        rectF = new RectF((int) (viewWidth * 3 / 4.0f  - circleRadius -arcPadding) , (int)( viewHeight  * 5 / 6.0f - topOffset - circleRadius - arcPadding), (int)(viewWidth * 3 / 4.0f  + circleRadius + arcPadding), (int)(viewHeight * 5 / 6.0f - topOffset + circleRadius+ arcPadding));
        mPath = new Path();
        // 180 + 215 = 395 wraps to 35°, so circle C's caption is centred on its lower right.
        mPath.addArc(rectF, 180 - 360 * ee / cc / 2+215, 360 * ee / cc);
        canvas.drawTextOnPath(video, mPath, 0, 0, textPaint);
        // The bitmap is centred on the meeting point (w/2, 2h/3); its width and height are halved
        // with integer division.
        if (!closed) {
            canvas.drawBitmap(checkBitmap, viewWidth / 2.0f - checkBitmap.getWidth() / 2,
                    (viewHeight / 3.0f - topOffset + (viewHeight - viewHeight / 3.0f - topOffset) / 2) - checkBitmap.getHeight() / 2, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the view's on-screen position on every layout pass; in this class only the log
        // line reads it.
        getLocationOnScreen(location);
        viewX = location[0];
        viewY = location[1];
        AppLog.logInfo(logTag, "mViewX=" + viewX+"  mViewY="+viewY);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an exact width is used. With any other mode viewWidth stays 0, so the view measures
        // 0 wide by extraHeight tall and shows nothing.
        viewWidth = 0;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The height of an equilateral triangle on the width: for a width of 600, 600·√3/2 =
        // 519.6, truncated to 519.
        viewHeight = (int) (viewWidth * Math.sqrt(3) / 2);

        // Each line's free end starts on its own circle centre, so every line has zero length and
        // hides under its circle until the setters move it; each measure pass resets the ends.
        lineAStopY = viewHeight / 3.0f - topOffset;
        lineBStopX = viewWidth / 4.0f;
        lineBStopY = viewHeight * 5 / 6.0f - topOffset;
        lineCStopX = viewWidth * 3 / 4f;
        lineCStopY = viewHeight * 5 / 6.0f - topOffset;

        // These touch-test centres leave out topOffset, which is 0, so they match the drawn
        // centres; for a width of 600 they are (300, 173), (150, 432.5) and (450, 432.5).
        circleAX = viewWidth / 2.0f;
        circleAY = viewHeight / 3.0f;

        circleBX = viewWidth / 4.0f;
        circleBY = viewHeight * 5 / 6.0f;

        circleCX = viewWidth * 3 / 4f;
        circleCY = viewHeight * 5 / 6.0f;

        // A corner radius of a third of the width gives the triangle strongly rounded corners
        // through the path effect.
        cornerRadius = viewWidth / 3.0f;

        cornerEffect = new CornerPathEffect(cornerRadius);
        trianglePaint.setPathEffect(cornerEffect);
        trianglePath.reset();
        // The apex is at top centre and the base runs along viewHeight; the path is rebuilt on
        // every measure.
        trianglePath.moveTo(viewWidth / 2.0f, 0);
        trianglePath.lineTo(viewWidth, viewHeight);
        trianglePath.lineTo(0, viewHeight);
        trianglePath.close();
        setMeasuredDimension(viewWidth, viewHeight + extraHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up are acted on; moves are ignored but still consumed, because returning
        // true keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            dispatchTouch(touchDownX, touchDownY,event.getAction());
        }else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Up reuses the down coordinates, so the release is reported for the circle that was
            // pressed even if the finger slid off it.
            dispatchTouch(touchDownX, touchDownY, event.getAction());
        }
        return true;
    }

    private void dispatchTouch(float x, float y,int action) {
        // Each circle is tested by its square bounding box of side 2·circleRadius, so taps in the
        // box corners outside the disc count too. The first matching box wins, and a touch outside
        // all three sends nothing. listener is called without a null check, so it must be set
        // before a circle is touched.
        if (x > circleAX - circleRadius && x < circleAX + circleRadius
                && y > circleAY - circleRadius
                && y < circleAY + circleRadius) {
            listener.onSelect(MODE_A, action);
        } else if (x > circleBX - circleRadius && x < circleBX + circleRadius
                && y > circleBY - circleRadius
                && y < circleBY + circleRadius) {
            listener.onSelect(MODE_B, action);
        } else if (x > circleCX - circleRadius && x < circleCX + circleRadius
                && y > circleCY - circleRadius
                && y < circleCY + circleRadius) {
            listener.onSelect(MODE_C, action);
        }
    }

    /**
     * Moves line A's free end and redraws; passing getCircleALineStopY draws the line all the way
     * to the meeting point.
     */
    public void setCircleALineStopY(float lineAStopY) {
        this.lineAStopY = lineAStopY;
        invalidate();
    }

    public void setCircleBLineStopX(float lineBStopX) {
        this.lineBStopX = lineBStopX;
        invalidate();
    }

    public void setCircleBLineStopY(float lineBStopY) {
        this.lineBStopY = lineBStopY;
        invalidate();
    }

    public void setCircleCLineStopX(float lineCStopX) {
        this.lineCStopX = lineCStopX;
        invalidate();
    }

    public void setCircleCLineStopY(float lineCStopY) {
        this.lineCStopY = lineCStopY;
        invalidate();
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        invalidate();
    }
}
