/*
 * Draws a vertical selector whose stops for the default range 0..3 are labelled high, medium, low
 * and OFF from top to bottom, with a connecting line and a round cursor on the selected stop.
 * onMeasure spreads the stops evenly between topOffset margins, onDraw places them, and a drag
 * maps the touch Y back to a stop index reported through DistanceValueCallBack. setValue
 * translates an outside level code into that index (0 to OFF, 15 to low, 5 to medium, 1 to high),
 * while touches report the index itself.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

/**
 * 灵敏度标尺（刻度）
 */
public class VerticalScaleViewByDistanceForDoorbell extends View {
    // 标尺最小值
    int min = 0;
    // 标尺最大值
    int max = 3;

    // 默认值
    int value = 1;

    // 文字尺寸
    private int textSize = 11;

    // 标尺起始点距离文字的距离
    private int labelOffset;

    // 竖线相对视图中心的横向偏移
    private int labelPadding = 10;

    // 文字高度的一半
    int textHalfHeight;

    // circle画笔线宽
    private int lineWidth;

    //刻度间隔
    private int tickSpaceDefault = 28;

    /**
     * When false, every touch is consumed without changing value or calling back.
     */
    boolean touchable = true;

    /**
     * Margin above the first stop and below the last, 10dp.
     */
    private int topOffset;

    /**
     * circleRadius sizes the stop dots; the larger cursorRadius makes the cursor cover the
     * selected dot.
     */
    private int circleRadius,cursorRadius;
    /**
     * Construct
     */
    public VerticalScaleViewByDistanceForDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPaints(context, attrs);
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context, AttributeSet attrs) {
        this.context = context;
        // Gap between the vertical line and the right end of each label.
        labelOffset = ScreenUtils.dp2px(context, 17);
        lineWidth = ScreenUtils.dp2px(this.context, 2);
        cursorRadius= ScreenUtils.dp2px(this.context, 8);
        circleRadius= ScreenUtils.dp2px(this.context, 5);
        topOffset= ScreenUtils.dp2px(this.context, 10);
        // Replaces the field's initial 10 with 13dp.
        labelPadding = ScreenUtils.dp2px(this.context, 13);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        this.linePaint.setStrokeWidth(lineWidth);

        // 标尺当前位置的游标
        this.cursorPaint = new Paint();
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setColor(getResources().getColor(R.color.cursor_color));
        this.cursorPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));

        // 标尺文字
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        // Right alignment makes the X passed to drawText the label's right end, so every label
        // ends labelOffset left of the line whatever its length.
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        this.textPaint.setColor(getResources().getColor(R.color.zone_view_distance_bg));
        this.textPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line sits labelPadding right of the view's centre, leaving the left side for the
        // labels.
        centerX = this.getMeasuredWidth() / 2 + labelPadding;
        final int mh = this.getMeasuredHeight();
        for (int i = min; i < max + 1; i++) {
            // Example: height 600 and topOffset 30 give a spacing of 180, so the stops sit at y =
            // 30, 210, 390 and 570.
            int y = (i - min) * tickSpaceDefault;
            if (i == min) {
                y = topOffset;
            } else {
                y = topOffset + y;
            }
            int selected = (i - min) * tickSpaceDefault;
            if (i == value) {
                // cursorY changes only when value lies within min..max; otherwise the cursor stays
                // where it was.
                cursorY = selected + topOffset;
            }
            lastY = (i - min) * tickSpaceDefault + topOffset;
            if ((y > 0) || (y < mh)) {
                canvas.drawCircle(centerX, y ,circleRadius, linePaint);
            }
            // Labels depend on i itself, 0 high, 1 medium, 2 low, 3 OFF; other steps get none. The
            // baseline is textHalfHeight/2, a quarter of the text size, below the stop centre.
            if(i == 3){
                canvas.drawText("OFF", centerX - labelOffset, y + textHalfHeight / 2, textPaint);
            }else if(i == 2){
                canvas.drawText(context.getResources().getString(R.string.pir_level_low), centerX - labelOffset, y + textHalfHeight / 2, textPaint);
            }else if(i == 1){
                canvas.drawText(context.getResources().getString(R.string.pir_level_medium), centerX - labelOffset, y + textHalfHeight / 2, textPaint);
            }else if(i == 0){
                canvas.drawText(context.getResources().getString(R.string.pir_level_high), centerX - labelOffset, y + textHalfHeight / 2, textPaint);
            }
        }
        // 绘制竖线和游标
        canvas.drawLine(centerX , topOffset, centerX , lastY, this.linePaint);
        canvas.drawCircle(centerX, cursorY, this.cursorRadius, cursorPaint);
    }

    private int centerX,cursorY;

    /***
     * 定义视图的宽和高
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        if (specModeWidth == MeasureSpec.EXACTLY)// match_parent , accurate
        {
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // 默认宽度
            viewWidth = (int) (context.getResources().getDisplayMetrics().density * 200 + 0.5);
        }

        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY)// match_parent , accurate
        {
            this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // 默认高度
            viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(viewWidth, viewHeight);

        textHalfHeight = ScreenUtils.sp2px(context, textSize) / 2;
        // The height minus both margins is split into max gaps: (600 − 60)/3 = 180.
        tickSpaceDefault = (viewHeight - topOffset * 2) / max;
    }

    public void setMax(int max) {
        // Neither this nor setMin remeasures or redraws.
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * 触摸/点击事件
     */
    public interface DistanceValueCallBack {
        void onValueChanged(int value);
    }

    DistanceValueCallBack callBack;
    /**
     * 最后一根刻度的Y轴坐标（中心）
     */
    protected int lastY;
    // 标尺画笔
    private Paint linePaint;

    // 游标画笔
    private Paint cursorPaint;

    // 标尺文字画笔
    private Paint textPaint;
    // 视图的宽/高
    private int viewWidth, viewHeight;
    Context context;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Y is divided without removing topOffset, so with a spacing of 180 a touch at Y =
                // 250 gives 1, medium; the result is clamped to 0..max.
                value = (int) (event.getY() / tickSpaceDefault);
                invalidate();
                if (value <= 0) {
                    value = 0;
                } else if (value > max) {
                    value = max;
                }
                callBack.onValueChanged(value);
                break;
            // Down is not handled, so a tap without a move reports whatever value already holds,
            // from setValue or the previous drag.
            case MotionEvent.ACTION_UP:
                System.out.println("ddd value="+value);
                if (value <= 0) {
                    value = 0;//默认为0
                } else if (value > max) {
                    value = max;
                }
                callBack.onValueChanged(value);
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * 设置回调
     *
     * @param callBack 回调
     */
    public void setSetValueCallBack(DistanceValueCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置值
     */
    public void setValue(int value) {
        // Codes other than 0, 15, 5 and 1 leave value unchanged, and no redraw is scheduled here.
        if (value == 0) {
            this.value = 3;//关闭
        } else if (value == 15) {
            this.value = 2;//低
        } else if (value == 5) {
            this.value = 1;//中
        }else if(value ==1){
            this.value = 0;//高
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
