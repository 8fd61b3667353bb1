/*
 * Binds a reorderable device list whose rows show a name and an icon loaded by Glide, and applies
 * drag and swipe results through the ItemMoveCallback.ItemMoveListener methods. The list passed to
 * the constructor is kept by reference, so moves and removals reorder or shrink the caller's list
 * directly. Touching a row's sort handle asks the DragStartListener to start a drag. onMove
 * applies each reported move to the list, and onItemDismiss removes a row.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.widget.ItemMoveCallback;
import com.ren68.rexing.R;

import java.util.Collections;
import java.util.List;

public class DeviceSortAdapter extends RecyclerView.Adapter<DeviceSortAdapter.SortViewHolder>implements ItemMoveCallback.ItemMoveListener {
    DragStartListener dragListener;
    private List<Device> devices;
    /**
     * Taken from the parent in onCreateViewHolder; a holder is always created before it is bound,
     * so the Glide call in onBindViewHolder sees it set.
     */
    private Context context;

    public DeviceSortAdapter(List<Device> users, DragStartListener dragStartListener) {
        devices = users;
        dragListener = dragStartListener;
    }

    /**
     * Removes the item from the shared list before notifying, so the adapter's count already
     * matches when RecyclerView animates the removal.
     */
    @Override public void onItemDismiss(int position) {
        devices.remove(position);
        notifyItemRemoved(position);
    }

    @Override public void onBindViewHolder(final SortViewHolder holder, final int position) {
        holder.name.setText(devices.get(position)
                                   .getName());
        //  Drag event handling on touching the sort handle
        holder.sortHandle.setOnTouchListener((view, motionEvent) -> handleTouch(
                holder, view,
                motionEvent));
        //Glide
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
        // The same model-based icon serves as the placeholder while loading and as the fallback if
        // the URL fails to load.
        requestOptions.placeholder(DoorbellApplication.getDeviceIconRes(devices.get(position)
                                                                     .getModel(),false));
        requestOptions.error(DoorbellApplication.getDeviceIconRes(devices.get(position)
                                                                      .getModel(),false));
        Glide.with(context)
                               .load(devices.get(position)
                                         .getIconUrl())
                               .apply(requestOptions)
                               .into(holder.cover);
    }

    @Override public SortViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // Inflate the layout, initialize the View Holder
        context=parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.item_device_sort, parent, false);
        SortViewHolder viewHolder = new SortViewHolder(v);
        return viewHolder;
    }

    @Override public int getItemCount() {
        return devices.size();
    }

    @Override public void onMove(int fromPosition, int toPosition) {
        // Moves one item by swapping neighbours so the others keep their order; e.g. a move from 1
        // to 3 swaps (1,2) then (2,3), which puts the dragged item at 3 and shifts the items at 2
        // and 3 down to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(devices, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(devices, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public interface DragStartListener {

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    // View holder class
    public class SortViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView sortHandle,cover;

        public SortViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.device_name);
            sortHandle = v.findViewById(R.id.device_sort);
            cover=v.findViewById(R.id.cover);
        }

    }

    private boolean handleTouch(SortViewHolder holder, View view, MotionEvent motionEvent) {
        // Any touch on the handle, not only a press, starts a drag, and returning true consumes
        // the event.
        dragListener.onStartDrag(holder);
        return true;
    }
}
