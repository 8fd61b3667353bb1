/*
 * Shows a single-choice list of devices, with an extra entry for all devices at the top, and marks
 * the chosen row with a check image. The constructor copies the given devices into its own list
 * and inserts that entry at index 0, already selected. The caller's list is therefore left
 * unchanged, and every listener position is offset by one from it. A row tap first reports the
 * position to the listener, then moves the selection to that row and redraws the whole list.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.model.Device;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the adapter's own copy of the items plus the all-devices entry, so its size is always
     * at least one after construction.
     */
    private List<Device> devices = new ArrayList<>();
    private Context context;
    private DeviceSelectListener listener;

    public DeviceFilterAdapter(Context context, List<Device> items, DeviceSelectListener listener) {
        this.context = context;
        devices.addAll(items);
        //add all device
        Device allDevice = new Device();
        allDevice.setSelected(true);
        allDevice.setDeviceName(context.getResources().getString(R.string.message_all_device));
        // Inserted at the front, so position 0 always means all devices and position n maps to
        // index n - 1 of the constructor's list; e.g. tapping the third row reports 2, which is
        // the second given device.
        devices.add(0, allDevice);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }

    private void selectDevice(int position) {
        // Clears every other entry so exactly one row stays selected, and notifyDataSetChanged
        // then rebinds all rows so the check marks follow.
        for (int i = 0; i < devices.size(); i++) {
            if (position == i) {
                devices.get(i)
                        .setSelected(true);
            } else {
                devices.get(i)
                        .setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder h = (DeviceViewHolder) holder;
        h.name.setText(devices.get(position)
                .getName());
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeviceSelected(position);
                selectDevice(position);
            }
        });
        if (devices.get(position)
                .isSelected()) {
            h.check.setVisibility(View.VISIBLE);
        } else {
            h.check.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.item_historical_msg_device, parent, false);
        return new DeviceViewHolder(itemView);
    }

    public interface DeviceSelectListener {

        void onDeviceSelected(int position);

    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView name;
        ImageView check;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.views);
            name = itemView.findViewById(R.id.name);
            check = itemView.findViewById(R.id.check);
        }
    }
}
