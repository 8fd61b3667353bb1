/*
 * Wraps one MediaPlayer that is created on the first setDataSource and reused for later files
 * until release. Loading prepares synchronously and records success in prepared; play, pause, seek
 * and isPlaying do nothing or return false until that succeeds. A main-thread runnable reports the
 * position once a second while playing. Completion, pause and release stop it. Events go to the
 * callback set by setPlaybackInfoListener, or to a no-op one when none is set.
 */
package com.dravivia.doorbell.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Plays one file with android.media.MediaPlayer and reports to a PlaybackCallback; while playing
 * the position is reported every second on the main thread.
 */
public class MediaPlayerHolder implements PlaybackController {
    private static final int POSITION_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String source;
    /**
     * True only after the current source prepared without error; any load failure leaves the
     * transport calls inert.
     */
    private boolean prepared;
    private PlaybackCallback callback;

    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback has stopped, so no explicit cancel is needed
            // after the media ends.
            if (player != null && player.isPlaying()) {
                report().onPositionChanged(player.getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    /** The screen that plays; the player needs nothing of it. */
    public MediaPlayerHolder(Context context) {
    }

    public void setPlaybackInfoListener(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns a fresh empty callback when none is set, so every report call can skip its own null
     * check.
     */
    private PlaybackCallback report() {
        return callback != null ? callback : new PlaybackCallback() {
        };
    }

    @Override
    public void setDataSource(String path) {
        source = path;
        prepared = false;
        // Only a new player gets the completion listener; reused players keep the one added here.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(mp -> {
                handler.removeCallbacks(positionUpdate);
                // Reports the full duration as the last position so a seek bar ends exactly at its
                // end.
                report().onPositionChanged(mp.getDuration());
                report().onStateChanged(PlaybackCallback.COMPLETED);
                report().onPlaybackCompleted();
            });
        } else {
            // Puts a reused player back in its idle state, which setDataSource requires.
            player.reset();
        }
        try {
            player.setDataSource(path);
            // Blocking prepare: the caller's thread waits until the media is ready or the load
            // fails.
            player.prepare();
            prepared = true;
            report().onDurationChanged(player.getDuration());
            report().onLogUpdated("loaded " + path);
        } catch (Exception e) {
            report().onLogUpdated("cannot load " + path + ": " + e);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void play() {
        if (prepared && !player.isPlaying()) {
            player.start();
            report().onStateChanged(PlaybackCallback.PLAYING);
            // Removing before posting keeps a second play call from starting a second
            // once-a-second chain.
            handler.removeCallbacks(positionUpdate);
            handler.post(positionUpdate);
        }
    }

    @Override
    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(positionUpdate);
            report().onStateChanged(PlaybackCallback.PAUSED);
        }
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            report().onPositionChanged(position);
        }
    }

    @Override
    public boolean isPlaying() {
        // The prepared check also covers release, which clears prepared before the player is
        // dropped.
        return prepared && player.isPlaying();
    }

    /** Back to the start of the same file, stopped. */
    @Override
    public void reset() {
        if (player != null && source != null) {
            handler.removeCallbacks(positionUpdate);
            // Reloads the same path, so listeners get the duration and log events again before
            // RESET.
            setDataSource(source);
            report().onStateChanged(PlaybackCallback.RESET);
        }
    }

    @Override
    public void release() {
        // Stops position reports first so the runnable never touches a released player. A later
        // setDataSource creates a new one.
        handler.removeCallbacks(positionUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
