package com.dravivia.doorbell.player;

/**
 * What a MediaPlayerHolder reports: log lines, the duration once the media is loaded, the
 * position while it plays (both in milliseconds), state changes and the end of playback.
 */
public abstract class PlaybackCallback {
    public static final int INVALID = -1;
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int RESET = 2;
    public static final int COMPLETED = 3;

    public static String stateToString(int state) {
        switch (state) {
            case PLAYING:
                return "PLAYING";
            case PAUSED:
                return "PAUSED";
            case RESET:
                return "RESET";
            case COMPLETED:
                return "COMPLETED";
            default:
                return "INVALID";
        }
    }

    public void onLogUpdated(String message) {
    }

    public void onDurationChanged(int duration) {
    }

    public void onPositionChanged(int position) {
    }

    public void onStateChanged(int state) {
    }

    public void onPlaybackCompleted() {
    }
}
