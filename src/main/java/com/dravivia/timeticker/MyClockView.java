/*
 * Shows the time left until downCountTime; after start, a Runnable refreshes it and reposts itself
 * every second while any whole second remains, and stop removes that pending Runnable.
 */
package com.dravivia.timeticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down to a moment (ms since the epoch) as hours:minutes:seconds, once a second while
 * started, and stops at 00:00:00.
 */
public class MyClockView extends TextView {
    private long downCountTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (showRemaining() > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public MyClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownCountTime(long downCountTime) {
        this.downCountTime = downCountTime;
        showRemaining();
    }

    public void start() {
        // Removing first keeps a repeated start from running two ticks at once.
        stop();
        post(tick);
    }

    public void stop() {
        removeCallbacks(tick);
    }

    private long showRemaining() {
        // Past moments clamp to 0 and the division truncates: 3,725,400 ms left is 3725 s, shown
        // as 01:02:05.
        long seconds = Math.max(0, downCountTime - System.currentTimeMillis()) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        return seconds;
    }
}
