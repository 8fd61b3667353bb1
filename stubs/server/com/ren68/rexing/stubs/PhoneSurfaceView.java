package com.ren68.rexing.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceView;
import java.util.concurrent.locks.ReentrantLock;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's SurfaceView holder, whose canvas Robolectric's lacks (its lockCanvas answers
 * null): lockCanvas hands out a canvas on a bitmap the size of the view, held by one thread at a time
 * as on a phone, and unlockCanvasAndPost takes it back. The rest is Robolectric's holder (a VideoView keeps its own).
 * Registered with {@code @Config(shadows = PhoneSurfaceView.class)}.
 */
@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {
    public PhoneSurfaceView() {
        // Robolectric's getHolder hands it out: one declared here would be cast to this class, which a VideoView's shadow is not
        ReflectionHelpers.setField(ShadowSurfaceView.class, this, "fakeSurfaceHolder", new Holder());
    }

    private class Holder extends FakeSurfaceHolder {
        private final ReentrantLock lock = new ReentrantLock();
        private Bitmap surface;

        @Override
        public Canvas lockCanvas() {
            lock.lock();
            int width = Math.max(1, realView.getWidth());
            int height = Math.max(1, realView.getHeight());
            if (surface == null || surface.getWidth() != width || surface.getHeight() != height) {
                surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(surface);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
        }
    }
}
