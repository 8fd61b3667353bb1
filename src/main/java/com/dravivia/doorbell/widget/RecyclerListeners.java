package com.dravivia.doorbell.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listeners for lists.
 */
public class RecyclerListeners {

    /**
     * Added to a list whose rows handle their own taps: it lets every touch through to them.
     */
    public static class ItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
        public ItemClickListener(Context context) {
        }
    }
}
