/*
 * Draws a vertical scale of dots for indexes min to max, linked by a line, with a label beside
 * each and a filled cursor circle at the selected index. onMeasure derives tickSpacing from the
 * height and max, and onDraw and the touch handler both rely on it, so layout must come before
 * either. Dragging converts touch Y into a clamped index reported through ValueCallback, and
 * setValue maps external level numbers onto indexes or hides the cursor. While deviceOffline is
 * set the cursor takes offlinePaint's color and touches only raise a throttled toast.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class VerticalScaleViewNew extends View {
    private Paint linePaint;
    private Paint labelPaint;
    private Paint cursorPaint;
    private int width,height;
    private int lineWidth,labelOffsetX,centerX;
    /**
     * Y of the tick equal to value, set during onDraw; kept from the last draw if no tick matches.
     */
    private int cursorY;
    private int cursorRadius,topMargin,dotRadius;

    /**
     * Half the label text size in pixels from onMeasure; each label baseline sits a quarter of the
     * text size below its tick.
     */
    int labelHalfHeight;
    int min = 0;
    /**
     * With min at 0 this gives four ticks, indexes 0 to 3.
     */
    int max = 3;
    int value=1;
    private int textSize = 11;
    /**
     * Replaced in onMeasure before the first draw.
     */
    private int tickSpacing = 28;
    protected int lastTickY;
    Context context;
    ValueCallback valueCallback;
    boolean touchable=true;
    /**
     * Millisecond time of the last offline toast, so it shows at most once every 2000 ms.
     */
    long lastToastTime = 0;
    boolean showCursorCircle=true;
    boolean deviceOffline = false;

    public VerticalScaleViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        //获取自定义属性
        initFromAttributes(context,attrs);
    }


    private Paint offlinePaint;
    private void initFromAttributes(Context context, AttributeSet attrs) {
        this.context=context;
        labelOffsetX= ScreenUtils.dip2px(context,20);
        lineWidth = ScreenUtils.dip2px(context,2);
        // The 8dp cursor radius is larger than the 5dp dots, so the cursor covers its tick.
        cursorRadius = ScreenUtils.dip2px(context,8);
        dotRadius = ScreenUtils.dip2px(context,5);
        topMargin = ScreenUtils.dip2px(context,10);
        //创建Paint对象
        linePaint = new Paint();
        linePaint.setAntiAlias(true); //设置抗锯齿，线条更清晰
        linePaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        linePaint.setStrokeWidth(lineWidth); //设置线条宽度

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(getResources().getColor(R.color.cursor_color));

        cursorPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));

        offlinePaint = new Paint();
        offlinePaint.setAntiAlias(true);
        offlinePaint.setColor(getResources().getColor(R.color.zone_view_dark_gray));
        offlinePaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        labelPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale sits at a quarter of the width, with the labels labelOffsetX to its right.
        centerX = getMeasuredWidth()/4;
        int tickY;
        int emptyHeight = getMeasuredHeight();
        //画刻度（圆点）
        int i=min;
        for(; i<max+1; i++){
            // E.g. topMargin 30, spacing 180 and min 0 place ticks at 30, 210, 390 and 570.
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
            if(i==4){
                // Index 0 is high, 1 standard, 2 medium, 3 low and 4 "OFF"; "OFF" only appears
                // once setMax raises max to 4.
                canvas.drawText("OFF", centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            } else if(i==3){
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_low), centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            } else if(i==2){
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_medium), centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            } else if(i==1){
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_standard), centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
            } else if(i==0){
                canvas.drawText(context.getString(R.string.vertical_scale_view_new_high), centerX + labelOffsetX, tickY+labelHalfHeight/2 , labelPaint);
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
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Exact specs are used as given; otherwise the view is 200dp wide, rounded to a whole
        // pixel, and as tall as the screen.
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
        // E.g. height 600, topMargin 30 and max 3 give 180, with integer division dropping any
        // remainder.
        tickSpacing = (height - topMargin * 2) / max;
        System.out.println("ddd space="+tickSpacing+"_height="+height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when not touchable, and value stays unchanged.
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
                    // The touch Y less topMargin, divided by the spacing and rounded, is the tick
                    // index, so a Y of 110 with a topMargin of 30 and a spacing of 80 gives 1. On
                    // ACTION_DOWN it is stored without a redraw or a callback.
                    value=Math.round((event.getY() - topMargin) / tickSpacing);
                    break;
                case MotionEvent.ACTION_MOVE:
                    value=Math.round((event.getY() - topMargin) / tickSpacing);
                    // The redraw is only scheduled, so the clamp below applies before onDraw runs.
                    invalidate();
                    if(value<=0){
                        value=0;
                    }
                    if(value>max){
                        value=max;
                    }
                    valueCallback.onValueSet(value);
                    break;
                // Reports the last recorded index, clamped to 0..max, even without a move.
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
     * Maps a level (1, 5, 10 or 15) to a scale position; level 0 hides the cursor.
     * @param level
     */
    public void setValue(int level) {
        // The cursor is shown first, so only level 0 leaves it hidden; other unlisted levels keep
        // the current index.
        showCursorCircle=true;
        if (level == 0) {
            showCursorCircle=false;
        } else if (level == 15) {
            value = 3;
        } else if (level == 10) {
            value = 2;
        } else if (level == 5) {
            value = 1;
        } else if (level == 1) {
            value = 0;
        }
        invalidate();
    }

    /**
     * No redraw or remeasure; tickSpacing follows the new max only after the next onMeasure.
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
         * Gets the clamped index on move and on release, not on down.
         */
        void onValueSet(int num);
    }
    /**
     * Called without a check on move and up, so it has to be set before the view is touched.
     */
    public void setSetValueCallBack(ValueCallback valueCallback) {
        this.valueCallback = valueCallback;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Redraws to swap the cursor paint; touch handling changes from the next event.
     */
    public void setDeviceOffline(boolean deviceOffline) {
        this.deviceOffline = deviceOffline;
        invalidate();
    }
}
