package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop, scaled to fit and centred. Where the platform can't
 * decode the animation, the first frame is shown still.
 */
public class GifView extends View {
    private Movie movie;
    private Bitmap still;
    private long startTime;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(in);
        } catch (IOException ignored) {
            // Only closing can throw here; the decoded movie is already kept.
        }
        still = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = movie != null ? movie.width() : still != null ? still.getWidth() : 0;
        int height = movie != null ? movie.height() : still != null ? still.getHeight() : 0;
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        canvas.scale(scale, scale);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = now;
            }
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
            movie.draw(canvas, 0, 0);
            postInvalidateOnAnimation();
        } else {
            canvas.drawBitmap(still, 0, 0, null);
        }
        canvas.restore();
    }
}
