/*
 * Draws a vertical ruler from min to max, one tick per step spaced tickSpace apart, and lets a
 * drag pick a whole value that is reported through ValueCallBack. onMeasure sets the view size and
 * derives tickSpace from the height and max. onDraw walks every step to draw ticks, labels, an OFF
 * pill at max and a triangular cursor at value. onTouchEvent turns the touch Y back into a step
 * index. Steps up to value use the active colours and those above it the plain scale colour; while
 * deviceOffline is set, touches only raise a throttled toast.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

/**
 * 标尺（刻度）
 */
public class VerticalScaleView extends View {
    // 标尺最小值
    int min = 0;

    // 标尺最大值
    int max = 26;

    // 默认值
    int value = 1;

    // 文字尺寸
    private int textSize = 13;

    // 标尺间隔
    private int interval = 5;

    // 标尺文字的偏移量
    private int textOffset = 25;

    // 标尺起始点距离文字的距离
    private int labelOffset;
    // OFF文字的高度
    private int textHeight;
    // OFF文字的宽度
    private int textWidth;
    // 长刻度线的长度
    private int longTickLength;
    // 短刻度线的长度
    private int shortTickLength;
    // 带径画笔线宽
    private int strokeWidth;
    //刻度线与文字的间隔
    private int labelGap;

    //刻度线与矩形框的间隔
    private int rectPadding = 15;
    //OFF字与矩形框的间隔
    private int offlinePadding = 5;

    //刻度间隔
    private int tickSpace = 28;

    /**
     * When false, every touch is consumed with no change to value and no offline toast.
     */
    boolean touchable = true;

    // 离线提示上次显示的时间
    long lastToastTime = 0;
    /**
     * Read only by onTouchEvent; onDraw draws the same whether or not it is set.
     */
    boolean deviceOffline = false;

    private int arrowSize;

    /**
     * 构造方法
     */
    public VerticalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPaints(context, attrs);
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context, AttributeSet attrs) {
        this.context = context;
        // labelOffset is both the half-length of labelled ticks and the distance from the centre
        // to the dashed divider and the cursor.
        labelOffset = ScreenUtils.dp2px(context, 35);
        longTickLength = ScreenUtils.dp2px(this.context, 25);
        shortTickLength = ScreenUtils.dp2px(this.context, 20);
        labelGap = ScreenUtils.dp2px(this.context, 8);
        rectPadding = ScreenUtils.dp2px(this.context, 4);
        offlinePadding = ScreenUtils.dp2px(this.context, 1);
        strokeWidth = ScreenUtils.dp2px(this.context, 2);
        arrowSize = ScreenUtils.dp2px(this.context, 12);
        // 实线
        this.scalePaint = new Paint();
        this.scalePaint.setAntiAlias(true);
        this.scalePaint.setColor(getResources().getColor(R.color.scale_text));
        this.scalePaint.setStrokeWidth(strokeWidth);

        // 虚线
        this.dashPaint = new Paint();
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setColor(getResources().getColor(R.color.scale_text));
        this.dashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.dashPaint.setStrokeWidth(5);
        // Dashes are 20px on and 8px off with a phase of 1, in raw pixels, as is the stroke width
        // of 5.
        DashPathEffect effect = new DashPathEffect(new float[]{20, 8}, 1);
        this.dashPaint.setPathEffect(effect);

        // 标尺当前位置的游标
        this.cursorPaint = new Paint();
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setColor(getResources().getColor(R.color.cursor_color));
        this.cursorPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));

        // 标尺文字
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(getResources().getColor(R.color.scale_text));
        this.textPaint.setTextSize(ScreenUtils.sp2px(this.context, textSize));

        // offline字
        this.offlinePaint = new Paint();
        this.offlinePaint.setAntiAlias(true);
        this.offlinePaint.setColor(Color.WHITE);
        this.offlinePaint.setStyle(Paint.Style.FILL);
        this.offlinePaint.setTextSize(ScreenUtils.sp2px(context, 10));
        // Measured once from offlinePaint; they size and place the OFF pill in onDraw.
        textHeight = (int) (this.offlinePaint.descent() - this.offlinePaint.ascent());
        textWidth = (int) this.offlinePaint.measureText("OFF");
        AppLog.logInfo("OFF ", "高度=" + textHeight + "__宽度=" + textWidth);

        this.activePaint = new Paint();
        this.activePaint.setAntiAlias(true);
        this.activePaint.setColor(getResources().getColor(R.color.color_1_start));
        this.activePaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Set in onDraw from the step equal to value; if value lies outside min..max it keeps its last
     * value and the cursor does not move.
     */
    private int selectedY;
    ValueCallBack valueCallBack;
    /**
     * 最后一根刻度的Y轴坐标（中心）
     */
    protected int lastY;
    /**
     * 触摸/点击事件
     */
    public interface ValueCallBack {
        void onValueChanged(int value);
    }

    Context context;
    // 标尺画笔
    private Paint scalePaint;

    // 虚线画笔
    private Paint dashPaint;

    // 游标画笔
    private Paint cursorPaint;

    // 标尺文字画笔
    private Paint textPaint;
    // OFF文字画笔
    private Paint offlinePaint;
    private Paint activePaint;
    // 视图的宽/高
    private int viewWidth, viewHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int mw = this.getMeasuredWidth();
        final int mh = this.getMeasuredHeight();
        int y;
        int tickLen;
        for (int i = min; i < max + 1; i++) {

            // The paints are shared by all steps, so their colours are reset on every iteration;
            // steps up to and including value get the active colours.
            if (i > value) {
                textPaint.setColor(getResources().getColor(R.color.scale_text));
                scalePaint.setColor(getResources().getColor(R.color.scale_text));
            } else {
                textPaint.setColor(getResources().getColor(R.color.black_color));
                scalePaint.setColor(getResources().getColor(R.color.color_1_start));
            }
            tickLen = this.shortTickLength;
            // Example: with tickSpace 37, step 10 sits at y = 370 in content coordinates.
            y = (i - min) * tickSpace;

            // With interval 5, every fifth step gets a tick spanning labelOffset on each side and
            // a number to its right, except step 0, which gets none. The i % 5 branch is reached
            // only when interval is set to something other than 5.
            if (i % this.interval == 0) {
                // 每隔 interval 画一个长刻度，并写上数值，所以长度做调整
                tickLen = this.labelOffset;
                if ((y > 0) || (y < mh)) {
                    String label = String.valueOf(i);
                    if (i != 0)
                        canvas.drawText(label, mw / 2 + tickLen + labelGap, y + this.textOffset, this.textPaint);
                }
            } else if (i % 5 == 0) {
                tickLen = this.longTickLength;
            } else if (i == 1) {
                // Step 1 also gets a "1", placed like the interval labels, although it is not a
                // multiple of interval.
                canvas.drawText("1", mw / 2 + this.labelOffset + labelGap, y + this.textOffset, this.textPaint);
            }
            int selected = (i - min) * tickSpace;
            if (i == value) {
                selectedY = selected;
            }
            // After the loop lastY holds the y of step max, where the divider ends.
            lastY = (i - min) * tickSpace;
            if ((y > 0) || (y < mh)) {
                // Step 0 is drawn dashed, and step max is replaced by a pill textHeight tall and
                // textWidth + 2·rectPadding wide, with corners of half its height and OFF centred
                // on it.
                if (i == 0) {
                    canvas.drawLine(mw / 2 - tickLen, y, mw / 2 + tickLen, y, dashPaint);
                } else if (i >= max) {
                    // OFF 状态
                    RectF rectF = new RectF(mw / 2 - textWidth / 2 - rectPadding,y - textHeight / 2, mw / 2 + textWidth / 2 + rectPadding,y + textHeight / 2);
                    canvas.drawRoundRect(rectF,textHeight/2,textHeight/2,scalePaint);
                    // The baseline is the pill's bottom raised by 2·offlinePadding, keeping the
                    // text inside the pill.
                    canvas.drawText("OFF",mw / 2 - textWidth / 2, y+ textHeight / 2 -offlinePadding*2, offlinePaint);
                } else {
                    canvas.drawLine(mw / 2 - tickLen, y, mw / 2 + tickLen, y, this.scalePaint);
                }
            }

        }
        // 绘制分割线
        canvas.drawLine(mw / 2 - this.labelOffset, 0, mw / 2 - this.labelOffset, lastY, this.dashPaint);

        Path mPath;
        mPath = new Path();
        // A triangle 1.2·arrowSize wide and arrowSize tall, whose back edge is left of the divider
        // and whose tip lies right of it at selectedY, so it points right at the selected step.
        mPath.moveTo((float) (mw / 2 - this.labelOffset - this.arrowSize * 1.2 / 2), selectedY - this.arrowSize / 2);//此点为多边形的起点
        mPath.lineTo((float) (mw / 2 - this.labelOffset - this.arrowSize * 1.2 / 2), selectedY + this.arrowSize / 2);
        mPath.lineTo((float) (mw / 2 - this.labelOffset + this.arrowSize * 1.2 / 2), selectedY);
        mPath.close(); //封闭

        canvas.drawPath(mPath, this.cursorPaint);
    }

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

        int spaceH = ScreenUtils.sp2px(context, textSize) / 2;
        // spaceH is half the text size, and the max gaps share the height minus spaceH at each
        // end. Example: height 1000 and 13sp at scale 3 give 39px, so spaceH = 19 and tickSpace =
        // 962/26 = 37.
        tickSpace = (viewHeight - spaceH * 2) / max;
        System.out.println("ddd space=" + tickSpace + "_height=" + viewHeight);
        // Shifts everything drawn down by spaceH, so step 0 appears 19px below the top and step
        // 26, drawn at 962, appears at 981, 19px above the bottom.
        this.scrollTo(0, -spaceH);
    }

    public void setMax(int max) {
        // Neither this nor setMin recomputes tickSpace or redraws; the change shows at the next
        // measure and draw.
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return true;
        }

        if (deviceOffline) {
            // At most one toast every 2 seconds while offline; every offline touch is consumed
            // either way.
            if (System.currentTimeMillis() - lastToastTime > 2000L) {
                Toast.makeText(context, R.string.device_offline, Toast.LENGTH_LONG).show();
                lastToastTime = System.currentTimeMillis();
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The step under the finger is Y / tickSpace truncated, e.g. 200/37 = 5.
                value = (int) (event.getY() / tickSpace);
                // invalidate only schedules a redraw, so the value clamped below is the one drawn.
                invalidate();
                // Clamped to 1..max, so dragging to the top selects 1, never 0; valueCallBack must
                // be set before the first drag.
                if (value <= 0) {
                    value = 1;
                } else if (value > max) {
                    value = max;
                }
                valueCallBack.onValueChanged(value);
                break;
            case MotionEvent.ACTION_UP:
                // Up clamps and reports the index stored by the last down or move; down stores the
                // raw index without clamping, redrawing or reporting.
                invalidate();
                if (value <= 0) {
                    value = 1;
                } else if (value > max) {
                    value = max;
                }
                valueCallBack.onValueChanged(value);
                break;
            case MotionEvent.ACTION_DOWN:
                value = (int) (event.getY() / tickSpace);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 设置标尺长刻度的间隔
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 设置文字偏移量
     */
    public void setTextOffset(int textOffset) {
        this.textOffset = textOffset;
    }

    /**
     * 设置回调
     *
     * @param valueCallBack 回调
     */
    public void setSetValueCallBack(ValueCallBack valueCallBack) {
        this.valueCallBack = valueCallBack;
    }

    /**
     * 设置值
     */
    public void setValue(int value) {
        // No clamping here; a value outside min..max leaves the cursor where it was last drawn.
        this.value = value;
        invalidate();
    }

    public void setDeviceOffline(boolean deviceOffline) {
        this.deviceOffline = deviceOffline;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
