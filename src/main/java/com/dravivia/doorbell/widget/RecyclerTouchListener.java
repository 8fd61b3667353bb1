package com.dravivia.doorbell.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Added to the sort list, whose drags start from each row's handle: it lets every touch through
 * to the rows and the ItemTouchHelper.
 */
public class RecyclerTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    public RecyclerTouchListener(RecyclerView recyclerView) {
    }
}
