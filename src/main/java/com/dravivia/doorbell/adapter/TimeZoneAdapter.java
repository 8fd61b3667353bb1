/*
 * Shows TimeZoneItem names, puts a check mark on items flagged as selected and passes a tapped
 * item to a TimeZoneListener. Unlike the other adapters here that keep the caller's list, it keeps
 * its own list and refills it through setItems, which copies the entries and rebinds all rows.
 * Selection state lives on the items, so the caller changes the flags and then calls setItems or a
 * notify method.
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

import com.dravivia.doorbell.model.TimeZoneItem;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    TimeZoneListener listener;
    private List<TimeZoneItem> items = new ArrayList<>();
    private Context context;

    public TimeZoneAdapter(Context context, TimeZoneListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears before adding so the list matches the argument exactly; because the entries are
     * copied, later changes to the caller's list show only after another setItems call.
     */
    public void setItems(List<TimeZoneItem> list) {
        items.clear();
        items.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final TimeZoneViewHolder deviceViewHolder = (TimeZoneViewHolder) viewHolder;
        // Set on every bind, for both states, so a reused holder does not keep the previous row's
        // check mark.
        deviceViewHolder.checkIcon.setVisibility(items.get(position).isSelected() ? View.VISIBLE : View.GONE);
        deviceViewHolder.ssidView.setText(items.get(position).getName());
        deviceViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item at the position captured when this holder was bound, not a
                // position read again at tap time.
                listener.onSelect(items.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeZoneViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_zone, parent, false));
    }

    class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView ssidView;
        ImageView checkIcon;

        public TimeZoneViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            ssidView = (TextView) itemView.findViewById(R.id.wifi_ssid);
            checkIcon = (ImageView) itemView.findViewById(R.id.check);
        }
    }

    public interface TimeZoneListener {
        void onSelect(TimeZoneItem zone);
    }
}
