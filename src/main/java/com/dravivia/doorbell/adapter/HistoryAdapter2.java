/*
 * Binds the HistoryFile records of one Device into rows showing the device name, a reformatted
 * time, the duration, an event type label and icon, an optional check box, an optional cover image
 * and a downloaded marker. Taps on the check icon, the row body and the download button go to a
 * HistoryListener. A row-body tap also marks its record as the single selected one through
 * setSelectedPosition, which rebinds every row. Row-body and download taps share lastClickTime,
 * which gives a two second guard between them. Selection, editing and checked state live on the
 * records, so the caller changes them and then notifies.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.HistoryFile;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.widget.RoundRectImageView;
import com.ren68.rexing.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onSelect is called for both check-icon and row-body taps, so the caller cannot tell from the
     * call alone which of the two was tapped.
     */
    HistoryListener listener;
    public interface HistoryListener {
        void onSelect(HistoryFile his);
        void onDownload(HistoryFile his);
    }
    /**
     * Only its length is used in this class, as the number of leading bytes skipped before a
     * stored cover is decoded.
     */
    byte[] keyBytes = new String("LiveHome").getBytes();

    private Context context;
    /**
     * When true, row-body taps skip the two second guard; download taps keep it in every mode.
     */
    private boolean selectMode = false;
    /**
     * Fixed at construction; when false the cover view is hidden in every row and no cover files
     * are read.
     */
    private boolean showCover = false;
    Device device;
    private List<HistoryFile> records;
    /**
     * Time in milliseconds of the last accepted row-body or download tap, shared by both; it
     * starts at 0, so the first tap of either kind always passes.
     */
    long lastClickTime;
    /**
     * The parser reads stored times in yyyy-MM-dd HH:mm:ss form and the formatter writes them back
     * with slashes and without seconds.
     */
    SimpleDateFormat timeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    public HistoryAdapter2(Context context, Device device, List<HistoryFile> list, HistoryListener listener, boolean showCover) {
        this.context = context;
        this.device = device;
        this.records = list;
        this.listener = listener;
        this.showCover = showCover;
    }


    /**
     * Marks only the record at position as selected and clears all others, then rebinds every row
     * so the backgrounds update; a position outside 0..size-1, such as -1, clears every selection.
     */
    public void setSelectedPosition(int position) {
        for(int i=0; i<records.size(); i++) {
            if (position == i) {
                records.get(i).setSelected(true);
            } else {
                records.get(i).setSelected(false);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify, because the mode only changes how later taps are handled, not what the rows
     * show.
     */
    public void setSelectMode(boolean mode) {
        selectMode = mode;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final HistoryViewHolder patientViewHolder = (HistoryViewHolder) viewHolder;
        patientViewHolder.nameView.setText(device.getName());
        // Stays empty if the stored time is null or not in the parser's form, so such rows show a
        // blank time instead of failing the bind.
        String time = "";
        try {
            time = timeFormatter.format(timeParser.parse(records.get(position).getTime()));
        } catch (Exception e) {
        }
        patientViewHolder.timeView.setText(time);
        patientViewHolder.durationView.setText(AppUtils.formatHourMinute(records.get(position).getDuration()));

        if (records.get(position).getType() == VideoType.Phone) {
            patientViewHolder.typeIcon.setImageResource(R.mipmap.his_type_phone);
        } else if (records.get(position).getType() == VideoType.Doorbell) {
            patientViewHolder.typeIcon.setImageResource(R.mipmap.his_type_doorbell_rec);
        } else if (records.get(position).getType() == VideoType.PIR) {
            patientViewHolder.typeIcon.setImageResource(R.mipmap.his_type_pir_rec);
        }

        // This block sets the label, label colour, type icon and time colour for every record;
        // missed PIR and doorbell events use btn_red for the label, answered ones black.
        int pirRecRes = R.mipmap.his_type_pir_rec;
        int pirUnRes = R.mipmap.his_type_pir_un;
        int doorbellRecRes = R.mipmap.his_type_doorbell_rec;
        int doorbellUnRes = R.mipmap.his_type_doorbell_un;
        int colorRes = R.color.btn_red;
        if (records.get(position).getType() == VideoType.PIR) {
            patientViewHolder.typeView.setText(context.getResources().getString(records.get(position).isAnswered() ? R.string.message_accept_pir : R.string.message_missed_pir));
            patientViewHolder.typeView.setTextColor(context.getResources().getColor(records.get(position).isAnswered() ? R.color.black : colorRes));
            patientViewHolder.typeIcon.setImageResource(records.get(position).isAnswered() ? pirRecRes : pirUnRes);
            patientViewHolder.timeView.setTextColor(records.get(position).isAnswered() ? context.getResources().getColor(R.color.text_color_pir_rec) : context.getResources().getColor(R.color.text_color_pir_un));
        } else if (records.get(position).getType() == VideoType.Phone) {
            patientViewHolder.typeView.setText(R.string.message_wifi);
            patientViewHolder.typeView.setTextColor(context.getResources().getColor(R.color.black));
            patientViewHolder.typeIcon.setImageResource(R.mipmap.his_type_phone);
            patientViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.black_color));
        }else {
            patientViewHolder.typeView.setText(context.getResources().getString(records.get(position).isAnswered() ?  R.string.message_accept_call :  R.string.message_missed_call));
            patientViewHolder.typeView.setTextColor(context.getResources().getColor(records.get(position).isAnswered() ? R.color.black : colorRes));
            patientViewHolder.typeIcon.setImageResource(records.get(position).isAnswered() ? doorbellRecRes : doorbellUnRes);
            patientViewHolder.timeView.setTextColor(records.get(position).isAnswered() ? context.getResources().getColor(R.color.text_color_pir_rec) : context.getResources().getColor(R.color.text_color_pir_un));
        }
        // Visibility is set in both branches because holders are reused, and a holder that last
        // showed an editing row would otherwise keep its check icon visible.
        if (records.get(position).isEditing()) {
            patientViewHolder.checkIcon.setVisibility(View.VISIBLE);
            if (records.get(position).isChecked()) {
                patientViewHolder.checkIcon.setImageResource(R.mipmap.his_item_check);
            } else {
                patientViewHolder.checkIcon.setImageResource(R.mipmap.his_item_uncheck);
            }
        } else {
            patientViewHolder.checkIcon.setVisibility(View.GONE);
        }
        patientViewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the record at the position this holder was bound with.
                listener.onSelect(records.get(position));
            }
        });
        patientViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode every tap is passed on and updates lastClickTime; otherwise a tap
                // within two seconds of the last accepted tap is dropped. For example, with the
                // last tap at 10000 ms, a tap at 11500 ms gives an interval of 1500, not over
                // 2000, so nothing happens.
                if (selectMode) {
                    listener.onSelect(records.get(position));
                    setSelectedPosition(position);
                    lastClickTime = System.currentTimeMillis();
                } else {
                    long interval = System.currentTimeMillis() - lastClickTime;
                    if (interval > 2 * 1000) {
                        listener.onSelect(records.get(position));
                        setSelectedPosition(position);
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            }
        });
        // The background comes from the record's selected flag on each bind, which is why
        // setSelectedPosition rebinds all rows rather than only the tapped one.
        if (records.get(position).isSelected()) {
            patientViewHolder.contentView.setBackgroundResource(R.drawable.item_his_round_gray);
        } else {
            patientViewHolder.contentView.setBackgroundResource(R.drawable.item_his_round_selector);
        }
        if (showCover) {
            patientViewHolder.coverView.setVisibility(View.VISIBLE);
            // Only a cover in the Downloaded state is read from disk, and it is read again on
            // every bind of the row; a file that cannot be read, or is shorter than the skipped
            // header, falls back to the default image.
            if (records.get(position).getCoverState() == DownloadState.Downloaded) {
                byte[] bytes = AppUtils.readFileBytes(records.get(position).getCoverPath());
                if (bytes != null && bytes.length >= keyBytes.length) {
                    // the stored cover starts with a header of keyBytes.length bytes, skip it
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, keyBytes.length, bytes.length - keyBytes.length);
                    patientViewHolder.coverView.setImageBitmap(bitmap);
                } else {
                    patientViewHolder.coverView.setImageResource(R.mipmap.his_msg_cover_default);
                }
            } else {
                patientViewHolder.coverView.setImageResource(R.mipmap.his_msg_cover_default);
            }
        } else {
            patientViewHolder.coverView.setVisibility(View.GONE);
        }

        // Shown whenever the record reports its video as downloaded; the download button keeps
        // working either way.
        if (records.get(position).isVideoDownloaded()) {
            patientViewHolder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            patientViewHolder.downloadedIcon.setVisibility(View.GONE);
        }
        patientViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares lastClickTime with row-body taps, so a download tap within two seconds of
                // any accepted row tap, even one made in select mode, is ignored.
                long interval = System.currentTimeMillis() - lastClickTime;
                if (interval > 2 * 1000) {
                    listener.onDownload(records.get(position));
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_historical_event, parent, false));
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        RoundRectImageView coverView;
        RelativeLayout contentView;
        TextView timeView;
        TextView durationView;
        TextView nameView;
        TextView typeView;
        ImageButton downloadButton;
        ImageView downloadedIcon;
        ImageView checkIcon;
        ImageView typeIcon;

        /**
         * Views are found once per holder; the cover element in item_historical_event must be a
         * RoundRectImageView or the cast throws when the holder is created.
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);
            RelativeLayout rootView = (RelativeLayout)itemView.findViewById(R.id.root_view);
            timeView = (TextView) itemView.findViewById(butterknife.R.id.time);
            typeIcon = (ImageView) itemView.findViewById(R.id.type_img);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            nameView = (TextView) itemView.findViewById(R.id.name);
            typeView = (TextView) itemView.findViewById(R.id.type);
            checkIcon = (ImageView) itemView.findViewById(R.id.check);
            coverView = (RoundRectImageView) itemView.findViewById(R.id.cover);
            contentView = (RelativeLayout) itemView.findViewById(R.id.content_views);
            downloadedIcon = (ImageView) itemView.findViewById(R.id.has_download);
            downloadButton = (ImageButton)itemView.findViewById(R.id.download);
        }
    }
}
