package com.dravivia.doorbell.widget.SectorZoneView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The detector's field with the whole half circle as zone, reaching as far as the chosen
 * detection distance: the field's edge stands for 15 m, the farthest choice, and 0 (detection
 * off) shows no zone.
 */
public class MotionDetectionZoneViewForDistance extends MotionDetectionZoneView {
    static final int MAX_DISTANCE = 15;

    public MotionDetectionZoneViewForDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
        start = -90;
        end = 90;
        radius = 0;
    }

    public void setPIRDistanceValue(int distance) {
        radius = Math.max(0, Math.min(MAX_DISTANCE, distance)) / (float) MAX_DISTANCE;
        invalidate();
    }
}
