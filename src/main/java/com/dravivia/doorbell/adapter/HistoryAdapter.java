/*
 * Binds the history list of video records; each row shows the device name, time, event type,
 * cover, duration, a selection check, a downloaded marker, and download and share buttons.
 * Constructor flags fix whether share buttons appear and whether download and duration are hidden.
 * setSelectMode changes how the next row tap behaves. Taps go to HistoryActionListener: the row
 * and the check report onItemClick, and the download and share buttons report onDownload and
 * onShare. Outside select mode, a row tap also makes that record the only selected one and redraws
 * the list, which updates the check images.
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

import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.widget.roundimageview.RoundedImageView;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoRecord> historyList = new ArrayList<>();
    private Context context;
    private HistoryActionListener listener;
    /**
     * Read at click time by the row listener, so changing it needs no rebind.
     */
    private boolean selectMode = false;
    private boolean showShare = false;
    private boolean hideControls = false;
    /**
     * Its byte length is the offset where image data starts in a downloaded file, and the decode
     * call reads data.length minus that many bytes.
     */
    byte[] prefix = new String("LiveHome").getBytes();

    public HistoryAdapter(Context context, List<VideoRecord> historyList, HistoryActionListener listener, boolean showShare, boolean hideControls) {
        this.context = context;
        this.historyList = historyList;
        this.listener = listener;
        this.showShare = showShare;
        this.hideControls = hideControls;
    }

    @Override
    public int getItemCount() {
        return historyList != null ? historyList.size() : 0;
    }

    /**
     * Keeps a single selection: every record other than position is cleared, e.g. selectItem(2) on
     * five rows leaves only index 2 selected, and a position outside the list clears all.
     * notifyDataSetChanged rebinds every row so the check images follow.
     */
    public void selectItem(int position) {
        for (int i = 0; i < historyList.size(); i++) {
            if (position == i) {
                historyList.get(i)
                           .setSelected(true);
            } else {
                historyList.get(i)
                           .setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public interface HistoryActionListener {

        void onItemClick(VideoRecord v);

        void onShare(VideoRecord v);

        void onDownload(VideoRecord v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder h = (HistoryViewHolder) holder;
        h.title.setText(historyList.get(position)
                                   .getDeviceName());
        h.time.setText(historyList.get(position)
                                  .getTime());

        // hideControls is the same for every row, but both visibilities are still set so each
        // recycled row starts from a known state.
        if (hideControls) {
            h.download.setVisibility(View.GONE);
            h.duration.setVisibility(View.GONE);
        } else {
            h.download.setVisibility(View.VISIBLE);
            h.duration.setVisibility(View.VISIBLE);
        }

        // The PIR branch and the final fallback branch pick the label, label colour, icon and time
        // colour from acceptState: 1 means accepted with a black label, and any other value means
        // missed with a red label. Both branches use the same time colours.
        if (historyList.get(position)
                       .getVideoType() == VideoType.PIR) {
            h.type.setText(context.getResources()
                                  .getString(
                                          historyList.get(position)
                                                     .getAcceptState() == 1 ? R.string.message_accept_pir : R.string.message_missed_pir));
            h.type.setTextColor(context.getResources()
                                       .getColor(
                                               historyList.get(position)
                                                          .getAcceptState() == 1 ? R.color.black : R.color.btn_red));
            h.typeImg.setImageResource(
                    historyList.get(position)
                               .getAcceptState() == 1 ? R.mipmap.his_type_pir_rec : R.mipmap.his_type_pir_un);
            h.time.setTextColor(historyList.get(position)
                                           .getAcceptState() == 1 ? context.getResources()
                                                                           .getColor(R.color.text_color_pir_rec) : context.getResources()
                                                                                                                          .getColor(R.color.text_color_pir_un));
        } else if (historyList.get(position)
                              .getVideoType() == VideoType.Phone) {
            // Phone records ignore acceptState and always use the Wi-Fi label with black text.
            h.type.setText(R.string.message_wifi);
            h.type.setTextColor(context.getResources()
                                       .getColor(R.color.black));
            h.typeImg.setImageResource(R.mipmap.his_type_phone);
            h.time.setTextColor(context.getResources()
                                       .getColor(R.color.black_color));
        } else {
            h.type.setText(context.getResources()
                                  .getString(
                                          historyList.get(position)
                                                     .getAcceptState() == 1 ? R.string.message_accept_call : R.string.message_missed_call));
            h.type.setTextColor(context.getResources()
                                       .getColor(
                                               historyList.get(position)
                                                          .getAcceptState() == 1 ? R.color.black : R.color.btn_red));
            h.typeImg.setImageResource(
                    historyList.get(position)
                               .getAcceptState() == 1 ? R.mipmap.his_type_doorbell_rec : R.mipmap.his_type_doorbell_un);
            h.time.setTextColor(historyList.get(position)
                                           .getAcceptState() == 1 ? context.getResources()
                                                                           .getColor(R.color.text_color_pir_rec) : context.getResources()
                                                                                                                          .getColor(R.color.text_color_pir_un));
        }

        if (historyList.get(position)
                       .getDownloadState() == DownloadState.Downloaded) {
            byte[] data = AppUtils.readFileBytes(
                    historyList.get(position)
                               .getFilePath());
            // A file shorter than the prefix gives a negative length, and a file that is not an
            // image decodes to null. Both end on the default cover: the first through an exception
            // caught below, the second through the null check.
            if (data != null) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, prefix.length, data.length - prefix.length);
                    if (bitmap != null) {
                        h.cover.setImageBitmap(bitmap);
                    } else {
                        h.cover.setImageResource(R.mipmap.his_msg_cover_default);
                    }
                } catch (Exception e) {
                    h.cover.setImageResource(R.mipmap.his_msg_cover_default);
                }
            } else {
                h.cover.setImageResource(R.mipmap.his_msg_cover_default);
            }
        } else {
            h.cover.setImageResource(R.mipmap.his_msg_cover_default);
        }
        // The check is shown only for selectable records, and its image then follows isSelected.
        if (historyList.get(position)
                       .isSelectable()) {
            h.check.setVisibility(View.VISIBLE);
            if (historyList.get(position)
                           .isSelected()) {
                h.check.setImageResource(R.mipmap.his_item_check);
            } else {
                h.check.setImageResource(R.mipmap.his_item_uncheck);
            }
        } else {
            h.check.setVisibility(View.GONE);
        }
        // The check only reports the tap and leaves selection to the listener, unlike a row tap
        // outside select mode.
        h.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(historyList.get(position));
            }
        });
        // Listeners are set again on every bind because holders are recycled and must refer to the
        // row now bound. In select mode the listener alone decides what the tap does; otherwise
        // selectItem also runs after the listener.
        h.contentViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    listener.onItemClick(historyList.get(position));
                } else {
                    //highlight the clicked item
                    listener.onItemClick(historyList.get(position));
                    selectItem(position);
                }
            }
        });

        // Disabled records get the gray background, and others get a selector drawable.
        if (historyList.get(position)
                       .isDisabled()) {
            h.contentViews.setBackgroundResource(R.drawable.item_his_round_gray);
        } else {
            h.contentViews.setBackgroundResource(R.drawable.item_his_round_selector);
        }

        if (historyList.get(position)
                       .hasDownloadIcon()) {
            h.hasDownload.setVisibility(View.VISIBLE);
        } else {
            h.hasDownload.setVisibility(View.GONE);
        }
        // Duration is shown in whole seconds, e.g. 125999 ms becomes 125 before formatting.
        h.duration.setText(AppUtils.formatHourMinute(
                historyList.get(position)
                           .getTimeMillis() / 1000L));

        // Expired downloads swap the button icon but keep the same click handler, so onDownload is
        // still called for them.
        h.download.setImageResource(
                historyList.get(position)
                           .isDownloadExpired() ? R.mipmap.his_download_expire : R.mipmap.his_download);
        h.download.setOnClickListener(view -> onDownloadClick(position, view));

        // Share visibility comes from the constructor flag alone, not from the record.
        h.share.setVisibility(showShare ? View.VISIBLE : View.GONE);
        h.share.setOnClickListener(view -> onShareClick(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and the layout root
        // must be a RelativeLayout for the cast.
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context)
                                                                 .inflate(R.layout.item_historical_msg, parent, false);
        return new HistoryViewHolder(itemView);
    }

    /**
     * Looks up the record at click time from the position captured during bind.
     */
    private void onDownloadClick(int position, View view) {
        listener.onDownload(historyList.get(position));
    }

    private void onShareClick(int position, View view) {
        listener.onShare(historyList.get(position));
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView title, time, type, duration;
        ImageView typeImg;
        ImageView check, hasDownload;
        RoundedImageView cover;
        RelativeLayout contentViews;
        ImageButton download, share;

        /**
         * Looks up each child once per holder, so binds avoid repeated findViewById calls.
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);
            RelativeLayout container = itemView.findViewById(R.id.views);
            title = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            type = itemView.findViewById(R.id.type);
            cover = itemView.findViewById(R.id.cover);
            check = itemView.findViewById(R.id.check);
            typeImg = itemView.findViewById(R.id.type_img);
            duration = itemView.findViewById(R.id.duration);
            hasDownload = itemView.findViewById(R.id.has_download);
            contentViews = itemView.findViewById(R.id.content_views);
            download = itemView.findViewById(R.id.download);
            share = itemView.findViewById(R.id.share);
        }
    }


}
