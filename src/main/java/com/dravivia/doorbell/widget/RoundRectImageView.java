package com.dravivia.doorbell.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dravivia.doorbell.widget.roundimageview.RoundedImageView;

/**
 * The same rounded-corner ImageView under the name that the event list's layout uses.
 */
public class RoundRectImageView extends RoundedImageView {
    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
