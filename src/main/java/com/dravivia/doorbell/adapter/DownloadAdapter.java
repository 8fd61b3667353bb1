/*
 * Binds rows for video records being downloaded, showing the time, an event-type icon, a cover
 * image, the duration and a progress bar with a percentage. The list given to the constructor is
 * used as is, so the caller changes it and then notifies the adapter to refresh. Each bind sets
 * every visual property in both branches of its checks, so a recycled row never keeps another
 * record's icon, colour or cover. The cover is read from the record's file only once its download
 * state is Downloaded.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.util.AppUtils;
import com.ren68.rexing.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoRecord> historyList = new ArrayList<>();
    private Context context;
    /**
     * Only its byte length is used: it is the number of leading bytes skipped before the image
     * data in a downloaded file.
     */
    byte[] prefix = new String("LiveHome").getBytes();

    public DownloadAdapter(Context context, List<VideoRecord> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    @Override public int getItemCount() {
        return historyList != null ? historyList.size() : 0;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadViewHolder h = (DownloadViewHolder) holder;
        h.time.setText(historyList.get(position)
                                  .getTime());
        // The PIR branch and the final fallback branch both choose by acceptState: 1 gives the
        // received icon and text colour, and any other value gives the missed ones. The two
        // branches share the same pair of text colours and differ only in icon.
        if (historyList.get(position).getVideoType()==VideoType.PIR) {
            h.typeImg.setImageResource(
                    historyList.get(position)
                               .getAcceptState() == 1 ? R.mipmap.his_type_pir_rec : R.mipmap.his_type_pir_un);
            h.time.setTextColor(historyList.get(position)
                                           .getAcceptState() == 1 ? context.getResources()
                                                                           .getColor(R.color.text_color_pir_rec) : context.getResources()
                                                                                                                          .getColor(R.color.text_color_pir_un));
        } else if (historyList.get(position).getVideoType() == VideoType.Phone) {
            // Phone records ignore acceptState and always get the phone icon and black time text.
            h.typeImg.setImageResource(R.mipmap.his_type_phone);
            h.time.setTextColor(context.getResources().getColor(R.color.black_color));
        } else {
            h.typeImg.setImageResource(
                    historyList.get(position)
                            .getAcceptState() == 1 ? R.mipmap.his_type_doorbell_rec : R.mipmap.his_type_doorbell_un);
            h.time.setTextColor(historyList.get(position)
                    .getAcceptState() == 1 ? context.getResources()
                    .getColor(R.color.text_color_pir_rec) : context.getResources()
                    .getColor(R.color.text_color_pir_un));
        }
        //get cover
        if (historyList.get(position).getDownloadState() == DownloadState.Downloaded) {
            byte[] data = AppUtils.readFileBytes(historyList.get(position).getFilePath());
            if (data != null && data.length >= prefix.length) {
                // Decoding starts after the 8-byte prefix. decodeByteArray returns null for data
                // it cannot decode, which clears the cover. A file shorter than the prefix gets
                // the default cover.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, prefix.length, data.length - prefix.length);
                h.cover.setImageBitmap(bitmap);
            } else {
                h.cover.setImageResource(R.mipmap.his_msg_cover_default);
            }
        } else {
            h.cover.setImageResource(R.mipmap.his_msg_cover_default);
        }
        // getTimeMillis is divided into whole seconds before formatting, e.g. 90500 ms becomes 90.
        h.duration.setText(AppUtils.formatHourMinute(historyList.get(position)
                                                                .getTimeMillis() / 1000L));
        //progress
        h.progressBar.setProgress(historyList.get(position).getProgress());
        // The same getProgress value drives the bar above and this label, e.g. 42 shows 42%.
        h.progressText.setText(historyList.get(position).getProgress()+"%");
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context and attachToRoot false, since RecyclerView adds
        // the row itself.
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context)
                                                                 .inflate(R.layout.item_historical_msg_download, parent, false);
        return new DownloadViewHolder(itemView);
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView time, duration, progressText;
        ImageView typeImg, cover;
        ProgressBar progressBar;


        public DownloadViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            cover = itemView.findViewById(R.id.cover);
            typeImg = itemView.findViewById(R.id.type_img);
            duration = itemView.findViewById(R.id.duration);
            progressText=itemView.findViewById(R.id.progress_tv);
            progressBar= itemView.findViewById(R.id.progress_bar);

        }
    }


}
