package com.dravivia.doorbell.player;

import android.view.SurfaceHolder;

/** Playback of one media file, as the playback screens drive it. */
public interface PlaybackController {
    void setDataSource(String path);

    void setDisplay(SurfaceHolder holder);

    void play();

    void pause();

    void seekTo(int position);

    boolean isPlaying();

    void reset();

    void release();
}
