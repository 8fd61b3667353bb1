package com.dravivia.doorbell.activity;

import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.ren68.rexing.R;

/**
 * Live view for the two-way intercom devices (intercom type 1). It is LiveViewForArgus with a
 * shape overlay over the picture, and it tears down with StopWorkThread.
 */
public class LiveViewForTwoWayIntercom extends LiveViewForArgus {
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @Override
    int layoutId() {
        return R.layout.activity_live_view_for_two_way_intercom;
    }

    @Override
    void startStopWorker(int type) {
        new StopWorkThread(this, type).start();
    }
}
