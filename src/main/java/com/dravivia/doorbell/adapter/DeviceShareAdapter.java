/*
 * Shows a list of ShareEmail entries as rows with the email, its time and an icon, and reports row
 * taps to a DeviceActionListener by adapter position. The adapter holds the caller's list object
 * itself, and getItems hands back that same object, so the caller changes the list and then calls
 * a notify method. Deletable entries get a delete icon and all others a transfer icon.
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

import com.dravivia.doorbell.model.ShareEmail;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives only a position, so the caller looks the entry up in getItems() or in its own list,
     * which are the same object.
     */
    DeviceActionListener listener;
    public interface DeviceActionListener{
        void onItemAction(int position);
    }
    /**
     * Overwritten by the constructor, so the list in use is always the one the caller passed in.
     */
    private List<ShareEmail> items = new ArrayList<>();
    private Context context;

    public DeviceShareAdapter(Context context, List<ShareEmail> items, DeviceActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }
    /**
     * Forwards only the position and drops the clicked view.
     */
    private void onItemClick(int position, View v){
        listener.onItemAction(position);
    }

    public List<ShareEmail> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
        deviceViewHolder.emailView.setText(items.get(position).getEmail());
        deviceViewHolder.timeView.setText(items.get(position).getTime());
        // The flag only picks the icon: true shows device_delete, false shows device_transfer, and
        // the listener gets the same callback either way, so the caller decides what a tap means.
        if (items.get(position).isDeletable()) {
            deviceViewHolder.checkIcon.setImageResource(R.mipmap.device_delete);
        } else {
            deviceViewHolder.checkIcon.setImageResource(R.mipmap.device_transfer);
        }
        // The position is read when the row is clicked, so it follows every notify call made
        // since the row was bound.
        deviceViewHolder.rootView.setOnClickListener(v -> {
            int current = deviceViewHolder.getAdapterPosition();
            // A holder that is no longer tied to a row, for example after its item was removed,
            // reports NO_POSITION; such taps are dropped rather than passed on as -1.
            if (current != RecyclerView.NO_POSITION) {
                onItemClick(current, v);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the layout params from the XML still apply.
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_email, parent, false));
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView emailView;
        TextView timeView;
        ImageView checkIcon;

        /**
         * Views are looked up once per holder and reused on every bind; the time view's id comes
         * from the butterknife R class, and it must exist in item_share_email or timeView is null
         * and the first bind throws.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            emailView = (TextView) itemView.findViewById(R.id.email);
            timeView = (TextView) itemView.findViewById(butterknife.R.id.time);
            checkIcon = (ImageView) itemView.findViewById(R.id.check);
            rootView = (RelativeLayout) itemView.findViewById(R.id.main);
        }
    }
}
