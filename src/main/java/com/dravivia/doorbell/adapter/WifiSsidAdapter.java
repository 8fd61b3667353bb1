/*
 * Lists WiFiInfo entries by SSID, puts a check mark on entries flagged as selected and hands a
 * tapped entry to a WifiSsidListener. The adapter keeps the list object the caller passed in. The
 * caller therefore updates that same list, including the selected flags, and then calls a notify
 * method for the rows to change.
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

import com.dravivia.doorbell.model.WiFiInfo;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;

public class WifiSsidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    WifiSsidListener listener;
    public interface WifiSsidListener {
        void onSelect(WiFiInfo wiFiInfo);
    }

    /**
     * Overwritten by the constructor, so the rows always come from the caller's list.
     */
    private List<WiFiInfo> items = new ArrayList<>();
    private Context context;

    public WifiSsidAdapter(Context context, List<WiFiInfo> items, WifiSsidListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final WifiSsidViewHolder deviceViewHolder = (WifiSsidViewHolder) viewHolder;
        deviceViewHolder.ssidView.setText(items.get(position).getSsid());
        // Both branches set visibility because holders are reused across rows, and a check mark
        // left from an earlier row would otherwise stay visible.
        if (items.get(position).isSelected()) {
            deviceViewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            deviceViewHolder.checkIcon.setVisibility(View.GONE);
        }
        deviceViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry at the position the holder was bound with; the adapter changes
                // no selection state on a tap, which is left to the listener.
                listener.onSelect(items.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiSsidViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wifi_ssid, parent, false));
    }

    class WifiSsidViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView ssidView;
        ImageView checkIcon;

        public WifiSsidViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            ssidView = (TextView) itemView.findViewById(R.id.wifi_ssid);
            checkIcon = (ImageView) itemView.findViewById(R.id.check);
        }
    }
}
