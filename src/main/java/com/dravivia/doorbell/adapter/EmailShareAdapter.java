/*
 * Shows ShareEmail entries in the same item_share_email row layout as the device share list, but
 * every row gets the transfer icon. A tap calls onTransfer with the row's current adapter
 * position. The items field holds the caller's list directly, so the caller must notify after
 * changing it. There is no getter, so the caller keeps its own reference to map a position back to
 * an entry.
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

public class EmailShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    EmailActionListener listener;

    public interface EmailActionListener {
        void onTransfer(int position);
    }

    /**
     * Replaced by the constructor argument, so the rows shown always come from the list the caller
     * passed in.
     */
    private List<ShareEmail> items = new ArrayList<>();
    private Context context;

    public EmailShareAdapter(Context context, List<ShareEmail> items, EmailActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The view is ignored, and onTransfer receives the row's position rather than the item.
     */
    private void onItemClick(int position, View v) {
        listener.onTransfer(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final EmailShareAdapter.EmailViewHolder emailViewHolder = (EmailShareAdapter.EmailViewHolder) viewHolder;
        emailViewHolder.emailView.setText(items.get(position).getEmail());
        emailViewHolder.timeView.setText(items.get(position).getTime());
        // The position is read when the row is clicked, so it follows every notify call made
        // since the row was bound.
        emailViewHolder.rootView.setOnClickListener(v -> {
            // Looked up at tap time: if the row above was removed and notifyItemRemoved was
            // called, a row first bound at 3 reports 2.
            int current = emailViewHolder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                onItemClick(current, v);
            }
        });
        // Set on every bind with no condition because this list has no deletable case, and doing
        // it each time also covers holders reused from any earlier row.
        emailViewHolder.checkIcon.setImageResource(R.mipmap.device_transfer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching to the parent; the RecyclerView attaches the row when it lays
        // out the holder.
        return new EmailShareAdapter.EmailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_email, parent, false));
    }

    class EmailViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView emailView;
        TextView timeView;
        ImageView checkIcon;

        /**
         * Each lookup runs once per holder; if an id is missing from the layout the field stays
         * null and the first bind throws.
         */
        public EmailViewHolder(View itemView) {
            super(itemView);
            emailView = (TextView) itemView.findViewById(R.id.email);
            timeView = (TextView) itemView.findViewById(butterknife.R.id.time);
            checkIcon = (ImageView) itemView.findViewById(R.id.check);
            rootView = (RelativeLayout) itemView.findViewById(R.id.main);
        }
    }
}
