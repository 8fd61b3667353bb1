package com.dravivia.doorbell.widget.SectorZoneView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The distance zone of the doorbells whose distance switch can turn detection off and on again:
 * their screens redraw it with refresh after the switch.
 */
public class MotionDetectionZoneViewByDistanceForDoorbell extends MotionDetectionZoneViewForDistance {

    public MotionDetectionZoneViewByDistanceForDoorbell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        invalidate();
    }
}
