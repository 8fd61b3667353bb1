package com.dravivia.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the whole size its parent gives it instead of shrinking to the video's
 * aspect ratio. With the player's VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING (set by
 * StartActivity) the video then fills the view and the overflow is cropped.
 */
public class MyVideoView extends VideoView {
    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
