/*
 * Draws a vertical scale of dots, one per index from min to max, joined by a line, with a text
 * label beside each dot and a filled cursor circle crossed by three short horizontal strokes at
 * the selected index. onMeasure sets tickSpacing from the height and max, and onDraw places every
 * tick and the cursor from it, so layout has to happen before drawing and before touches give
 * sensible indexes. Dragging maps the touch Y back to an index and reports it through
 * ValueCallback, while setValue maps external level numbers onto indexes. Setting deviceOffline
 * changes the cursor paint and turns touches into a throttled toast.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class VerticalScaleViewByDistanceForPicDoorbell extends View {
    private Paint linePaint;
    private Paint labelPaint;
    private Paint cursorPaint;
    private int width,height;
    private int lineWidth,labelOffsetX,centerX;
    /**
     * Set in onDraw to the Y of the tick whose index equals value; if no tick matches, the Y from
     * the previous draw is kept.
     */
    private int cursorY;
    private int cursorRadius,topMargin,dotRadius;

    /**
     * Half the label text size in pixels, set in onMeasure; labels are drawn with their baseline a
     * quarter of the text size below the tick, e.g. a 30px text size gives 15 and a 7px shift.
     */
    int labelHalfHeight;
    int min = 0;
    int max = 2;
    int value=1;
    private int textSize = 11;
    /**
     * Pixel distance between neighbouring ticks; the 28 only holds until onMeasure replaces it.
     */
    private int tickSpacing = 28;
    /**
     * Y of the last tick drawn in the loop, used as the lower end of the connecting line.
     */
    protected int lastTickY;
    Context context;
    ValueCallback valueCallback;
    boolean touchable=true;
    private Paint handleBottomPaint;
    private Paint handleMiddlePaint;
    private Paint handleTopPaint;
    private float handleHalfWidth;
    private float handleOffsetY;
    /**
     * Time of the last offline toast in milliseconds, used to show the toast at most once every
     * 2000 ms.
     */
    long lastToastTime = 0;
    boolean showCursorCircle=true;
    /**
     * When true, the cursor is drawn with offlinePaint and touches only raise the offline toast.
     */
    boolean deviceOffline = false;

    public VerticalScaleViewByDistanceForPicDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        //获取自定义属性
        initFromAttributes(context,attrs);
    }

    /**
     * Converts dp to pixels with the display metrics and truncates, e.g. 3dp at density 2.0 gives
     * 6.
     */
    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, this.getContext().getResources().getDisplayMetrics());
    }

    private Paint offlinePaint;
    private void initFromAttributes(Context context, AttributeSet attrs) {
        this.context=context;
        labelOffsetX= ScreenUtils.dip2px(context,15);
        lineWidth = ScreenUtils.dip2px(context,2);
        cursorRadius = ScreenUtils.dip2px(context,10);
        dotRadius = ScreenUtils.dip2px(context,8);
        topMargin = ScreenUtils.dip2px(context,10);
        ScreenUtils.dip2px(context,13);
        //创建Paint对象
        linePaint = new Paint();
        linePaint.setAntiAlias(true); //设置抗锯齿，线条更清晰
        linePaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        linePaint.setStrokeWidth(lineWidth); //设置线条宽度

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));
        cursorPaint.setColor(getResources().getColor(R.color.historical_item_checked_bg));
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND); //笔触类型

        offlinePaint = new Paint();
        offlinePaint.setAntiAlias(true);
        offlinePaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));
        offlinePaint.setColor(getResources().getColor(R.color.zone_view_dark_gray));
        offlinePaint.setStyle(Paint.Style.FILL);
        offlinePaint.setStrokeCap(Paint.Cap.ROUND); //笔触类型

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        labelPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));

        // Only the handle sizes come from the XML attributes; every other size and color is fixed
        // in code.
        TypedArray taa = context.obtainStyledAttributes(attrs, com.dravivia.doorbell.R.styleable.ArcSeekBar);
        // both handle dimensions are read from the same attribute index
        handleHalfWidth = taa.getDimensionPixelSize(14, dipToPx(3));
        handleOffsetY = taa.getDimensionPixelSize(14, dipToPx(3));
        taa.recycle();
        initHandlePaints();

    }

    /**
     * Builds three stroke paints with one shared color, width 5 and square caps for the handle
     * strokes drawn across the cursor.
     */
    private void initHandlePaints() {
        int handleStrokeWidth = 5;
        int handleLineColor = -1;
        handleTopPaint = new Paint();
        handleTopPaint.setAntiAlias(true);
        handleTopPaint.setColor(handleLineColor);
        handleTopPaint.setStrokeWidth(handleStrokeWidth);
        handleTopPaint.setStrokeCap(Paint.Cap.SQUARE); //笔触类型
        handleTopPaint.setStyle(Paint.Style.STROKE);

        handleMiddlePaint = new Paint();
        handleMiddlePaint.setAntiAlias(true);
        handleMiddlePaint.setColor(handleLineColor);
        handleMiddlePaint.setStrokeWidth(handleStrokeWidth);
        handleMiddlePaint.setStrokeCap(Paint.Cap.SQUARE); //笔触类型
        handleMiddlePaint.setStyle(Paint.Style.STROKE);

        handleBottomPaint = new Paint();
        handleBottomPaint.setAntiAlias(true);
        handleBottomPaint.setColor(handleLineColor);
        handleBottomPaint.setStrokeWidth(handleStrokeWidth);
        handleBottomPaint.setStrokeCap(Paint.Cap.SQUARE); //笔触类型
        handleBottomPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale sits at one third of the width, with the labels labelOffsetX to its right.
        centerX = getMeasuredWidth()/3;
        int tickY;
        int emptyHeight = getMeasuredHeight();
        //画刻度（圆点）
        int i=min;
        for(; i<max+1; i++){
            // Ticks go down from topMargin in steps of tickSpacing, e.g. topMargin 30, spacing 270
            // and min 0 give 30, 300 and 570 for indexes 0 to 2.
            int offset = (i-min) * tickSpacing;
            if (offset == 0) {
                tickY = topMargin + offset ;
            } else {
                tickY = offset + topMargin;
            }
            if(i==value){
                cursorY=tickY;
            }
            lastTickY = tickY;
            if (tickY > 0 || tickY < emptyHeight) {
                //画点
                canvas.drawCircle(centerX, tickY, dotRadius, linePaint);
            }
            //画文字
            if(i==3){
                // The label is picked by index: 0 high, 1 medium, 2 low and 3 "OFF"; with the
                // default max of 2 the "OFF" label only appears after setMax(3).
                canvas.drawText("OFF", centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            } else if(i==2){
                canvas.drawText(context.getResources().getString(R.string.pir_level_low), centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            } else if(i==1){
                canvas.drawText(context.getResources().getString(R.string.pir_level_medium), centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            } else if(i==0){
                canvas.drawText(context.getResources().getString(R.string.pir_level_high), centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            }
        }
        //画两个点之间的线
        canvas.drawLine(centerX ,topMargin,centerX,lastTickY,linePaint);
        //画光标
        if(showCursorCircle){
            if(deviceOffline){
                canvas.drawCircle(centerX, cursorY, cursorRadius,offlinePaint);
            }else{
                canvas.drawCircle(centerX, cursorY,cursorRadius,cursorPaint);
            }
            // Three strokes, 2 × handleHalfWidth long, at cursorY less handleOffsetY, at cursorY
            // and at cursorY plus handleOffsetY; they come after the circle so they sit on top of
            // it.
            canvas.drawLine(centerX - handleHalfWidth, cursorY - handleOffsetY, centerX + handleHalfWidth, cursorY - handleOffsetY, handleTopPaint);

            canvas.drawLine(centerX - handleHalfWidth, cursorY, centerX + handleHalfWidth, cursorY, handleMiddlePaint);

            canvas.drawLine(centerX - handleHalfWidth, cursorY + handleOffsetY, centerX + handleHalfWidth, cursorY + handleOffsetY, handleBottomPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact spec is used as given; otherwise the width is 200dp rounded to the nearest
        // pixel, e.g. 400 at density 2.0, and the height is the full screen height.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Be whatever you want
            width = (int) (context.getResources().getDisplayMetrics().density * 200 + 0.5);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Be whatever you want
            height = context.getResources().getDisplayMetrics().heightPixels;
        }

        setMeasuredDimension(width, height);
        labelHalfHeight = ScreenUtils.sp2px(context, textSize) / 2;
        // Spreads max gaps over the height less both margins with integer division, e.g. height
        // 600, topMargin 30 and max 2 give 270.
        tickSpacing = (height - topMargin * 2) / max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable the event is still consumed, so nothing behind the view gets it, and
        // value does not change.
        if (touchable) {
            if (deviceOffline) {
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    Toast.makeText(context, R.string.device_offline, Toast.LENGTH_LONG).show();
                    lastToastTime = System.currentTimeMillis();
                }
                return true;
            }
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // The index is the touch Y less topMargin, divided by tickSpacing and rounded
                    // to the nearest tick, so a Y of 150 with a topMargin of 30 and a spacing of
                    // 120 gives 1. ACTION_DOWN only records it, without a redraw or a callback.
                    value=Math.round((event.getY() - topMargin) / tickSpacing);
                    break;
                // invalidate only schedules a redraw, so onDraw later sees the value as clamped
                // below.
                case MotionEvent.ACTION_MOVE:
                    value=Math.round((event.getY() - topMargin) / tickSpacing);
                    invalidate();
                    // Negative indexes become 0 and indexes above max become max before they are
                    // reported.
                    if(value<=0){
                        value=0;
                    }
                    if(value>max){
                        value=max;
                    }
                    valueCallback.onValueSet(value);
                    break;
                // Reports the index from the last down or move, clamped to 0..max, even when no
                // move happened.
                case MotionEvent.ACTION_UP:
                    invalidate();
                    System.out.println("ddd value=" + value);
                    if(value<=0){
                        value=0;
                    }
                    if(value>max){
                        value=max;
                    }
                    valueCallback.onValueSet(value);
                    break;
            }
            return true;
        }else{
            return true;
        }
    }

    /**
     * Maps a level (1, 5 or 15) to a scale position; 0 and other levels keep the current position.
     * @param level
     */
    public void setValue(int level) {
        // Any call makes the cursor visible again, even for a level that leaves the index
        // unchanged.
        showCursorCircle=true;
        if (level == 0) {
            // level 0 keeps the current position
        } else if (level == 15) {
            value = 2;
        } else if (level == 5) {
            value = 1;
        } else if (level == 1) {
            value = 0;
        }
        invalidate();
    }

    /**
     * Neither setter redraws or remeasures; the tick loop uses the new max at the next draw, but
     * tickSpacing follows it only after the next onMeasure.
     */
    public void setMax(int max){
        this.max = max;
    }
    public void setMin(int min){
        this.min = min;
    }
    //滑动后的回调
    public interface ValueCallback {
        /**
         * Receives the clamped index on every move and on release, never on down.
         */
        void onValueSet(int num);
    }
    /**
     * The callback is called directly on move and up, so it has to be set before touches reach the
     * view.
     */
    public void setSetValueCallBack(ValueCallback valueCallback) {
        this.valueCallback = valueCallback;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Redraws so the cursor and its handle strokes appear or vanish at once.
     */
    public void setShowCursorCircle(boolean show) {
        this.showCursorCircle = show;
        invalidate();
    }

    /**
     * Redraws so the cursor switches paint at once; touch handling changes from the next event.
     */
    public void setDeviceOffline(boolean deviceOffline) {
        this.deviceOffline = deviceOffline;
        invalidate();
    }
}
