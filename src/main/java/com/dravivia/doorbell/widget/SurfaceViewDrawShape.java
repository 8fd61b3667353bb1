/*
 * Overlays rectangles on a transparent surface that sits on top of the window, drawn by a
 * background thread. Callers queue lists of PercentRect whose position and size are percentages of
 * the surface, which surfaceChanged records. After setRunning(true), startDrawing runs a loop
 * about every 40 ms: it clears the canvas and, if a list is waiting, takes one and strokes its
 * rectangles in yellow. A list appears on one frame only and the next frame clears it. Setting
 * running to false ends the loop.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravivia.doorbell.model.PercentRect;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class SurfaceViewDrawShape extends SurfaceView implements SurfaceHolder.Callback {

    private volatile boolean running = false;

    /**
     * Unbounded, so put never blocks; the drawing thread takes at most one list per frame.
     */
    private BlockingDeque<List<PercentRect>> shapeQueue =
            new LinkedBlockingDeque<List<PercentRect>>();

    SurfaceHolder holder;

    /**
     * Both stay 0 until surfaceChanged runs, so rectangles drawn before then collapse to zero
     * size.
     */
    private int surfaceWidth;

    private int surfaceHeight;

    public SurfaceViewDrawShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSurface();
    }

    private void setupSurface() {
        // 实例化holder
        holder = this.getHolder();
        holder.addCallback(this);
        // A transparent format plus setZOrderOnTop lets any pixels left undrawn show the content
        // beneath this view.
        holder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
    }

    public void enqueueShapes(List<PercentRect> shapeList) {
        try {
            shapeQueue.put(shapeList);
        } catch (Exception e) {
        }
    }

    /**
     * Clears on the calling thread. If no canvas is available, the resulting exception is
     * swallowed and nothing happens.
     */
    public void clearCanvas() {
        try {
            Canvas canvas = holder.lockCanvas();
            Paint noPaint = new Paint();
            noPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(noPaint);
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * running must already be true, otherwise the thread exits at once. Each call starts a new
     * thread.
     */
    public void startDrawing() {
        new Thread() {
            public void run() {
                Canvas canvas = null;
                while (running) {
                    try {
                        // 获得canvas对象
                        canvas = holder.lockCanvas();
                        if (canvas == null) {
                            // surface not ready yet, wait before trying again
                            Thread.sleep(40);
                            continue;
                        }
                        canvas.drawColor(Color.TRANSPARENT);
                        Paint noPaint = new Paint();
                        noPaint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.CLEAR));
                        canvas.drawPaint(noPaint);

                        Paint mPaint = new Paint();
                        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                        // Checks the size first, so take() never blocks while the canvas is
                        // locked.
                        if (shapeQueue.size() > 0) {
                            List<PercentRect> shapeList = shapeQueue.take();
                            mPaint.setColor(Color.YELLOW);
                            mPaint.setStrokeWidth(6);
                            mPaint.setStyle(Paint.Style.STROKE);

                            if (shapeList != null && shapeList.size() > 0) {
                                for (int i = 0; i < shapeList.size(); i++) {
                                    PercentRect percentRect = shapeList.get(i);
                                    // positions and sizes are percentages of the surface
                                    int startX=percentRect.getX()*surfaceWidth/100;
                                    int startY=percentRect.getY()*surfaceHeight/100;
                                    int endX=startX+percentRect.getWidth()*surfaceWidth/100;
                                    int endY=startY+percentRect.getHeight()*surfaceHeight/100;
                                    Rect rect = new Rect(startX,startY,endX,endY);
                                    canvas.drawRect(rect, mPaint);
                                }
                            }
                        }

                        Thread.sleep(40);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 异常处理
                        e.printStackTrace();
                    } finally {
                        // Runs even after an exception, so a locked canvas is always posted before
                        // the next lock.
                        if (canvas != null) {
                            try {
                                // 结束锁定画图，并提交改变。
                                holder.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                                // 异常处理
                            }
                        }
                    }
                }
            };
        }.start();// 启动绘图线程
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Sizes are stored for the drawing thread to scale percentages into pixels.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
