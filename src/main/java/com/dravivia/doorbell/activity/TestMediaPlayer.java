/*
 * Plays a fixed test video from external storage onto a SurfaceView and offers play, pause, reset
 * and a seek bar, with player logs echoed into a scrolling debug text. onCreate binds the views,
 * wires the seek bar and creates a PlaybackController. When the surface appears, surfaceCreated
 * builds a fresh controller, replacing the first, and hands it the file path and the display
 * holder. Player events return through PlaybackCallbacks, which moves the seek bar only while the
 * shared seeking flag is false. onStop releases the player, except during a configuration change
 * while it is playing.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.doorbell.player.MediaPlayerHolder;
import com.dravivia.doorbell.player.PlaybackCallback;
import com.dravivia.doorbell.player.PlaybackController;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppUtils;
import com.ren68.rexing.R;

public class TestMediaPlayer extends AppCompatActivity {

    /**
     * The path is the external storage path, then ApiClient.MEDIA_DIR, then "Test.mp4". It is
     * computed once, when the class is initialised.
     */
    public static final String testVideoPath = AppUtils.getExternalStoragePath() + ApiClient.MEDIA_DIR + "Test.mp4";
    SurfaceView surfaceView;

    private PlaybackController playbackController;
    private TextView debugText;
    private SeekBar audioSeekBar;
    private ScrollView scrollContainer;
    /**
     * Set by the seek bar listener while the user drags the thumb, and read by onPositionChanged
     * so playback updates do not move the thumb mid-drag.
     */
    private boolean seeking = false;

    /**
     * The listener is attached before the holder is stored, so events from it reach
     * PlaybackCallbacks. Each call replaces playbackController with a new holder, and the previous
     * holder is not released here.
     */
    private void initPlaybackController() {
        MediaPlayerHolder mediaPlayerHolder = new MediaPlayerHolder(TestMediaPlayer.this);
        Log.d("MainActivity", "initializePlaybackController: created MediaPlayerHolder");
        mediaPlayerHolder.setPlaybackInfoListener(new PlaybackCallbacks());
        playbackController = mediaPlayerHolder;
        Log.d("MainActivity", "initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    private void setupSeekBar() {
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The listener instance lives as long as the seek bar, so this keeps its value across
            // drags. It stays 0 until the first user change.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check is needed because onPositionChanged calls setProgress, which
                // also fires this callback. Without it, every playback update would trigger a
                // seek.
                if (fromUser) {
                    // user is changing the seekBar progress manually
                    lastProgress = progress;
                    playbackController.seekTo(lastProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // user started to drag the seek thumb
                seeking = true;
                // Playback pauses for the whole drag, while onProgressChanged keeps seeking to
                // each new thumb position.
                playbackController.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // user stopped dragging the seek thumb
                seeking = false;
                // Ends the drag with one final seek to the last dragged value, then calls play().
                // Playback resumes even if it was paused before the drag.
                playbackController.seekTo(lastProgress);
                playbackController.play();
            }
        });
    }

    private void bindViews() {
        debugText = findViewById(R.id.text_debug);
        Button buttonPlay = findViewById(R.id.button_play);
        Button buttonPause = findViewById(R.id.button_pause);
        Button buttonReset = findViewById(R.id.button_reset);
        audioSeekBar = findViewById(R.id.seekbar_audio);
        scrollContainer = findViewById(R.id.scroll_container);

        // play button listeners
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackController.pause();
            }
        });

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackController.play();
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playbackController.reset();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_mediaplayer);
        surfaceView = findViewById(R.id.play_surface_views);

        // The surface is created after onCreate returns, so surfaceCreated is where the controller
        // first receives a holder with a live surface.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initPlaybackController();
                playbackController.setDataSource(testVideoPath);
                playbackController.setDisplay(holder);

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });


        // bind UI to views
        bindViews();

        // setup seek bar listener
        setupSeekBar();

        // instantiate playback controller
        initPlaybackController();

        Log.d("MainActivity", "onCreate: finished");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity", "onStart: create MediaPlayer");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isChangingConfigurations is true during a configuration change such as rotation. In that
        // case a playing player is kept, but a paused or stopped one is still released.
        if (isChangingConfigurations() && playbackController.isPlaying()) {
            Log.d("MainActivity", "onStop: don't release MediaPlayer as screen is rotating & playing");
        } else {
            playbackController.release();
            Log.d("MainActivity", "onStop: release MediaPlayer");
        }
    }


    /**
     * Sends controller events to the seek bar and the debug text, both of which are owned by the
     * enclosing activity.
     */
    public class PlaybackCallbacks extends PlaybackCallback {

        @Override
        public void onDurationChanged(int duration) {
            // Setting the max to the duration puts setProgress, seekTo and the thumb position in
            // the same units.
            audioSeekBar.setMax(duration);
            Log.d("MainActivity", String.format("setPlaybackDuration: setMax(%d)",
                    duration));
        }

        @Override
        public void onLogUpdated(String debugMessage) {
            Log.v("MainActivity", debugMessage);
            if (debugText != null) {
                debugText.append(debugMessage);
                debugText.append("\n");
                // post defers the scroll until the appended line has been laid out. An immediate
                // fullScroll would use the old content height and stop one line short.
                scrollContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollContainer.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }

        @Override
        public void onPlaybackCompleted() {
        }

        @Override
        public void onPositionChanged(int currentPosition) {
            // While the user holds the thumb, position reports are ignored so the thumb stays
            // where the user put it.
            if (!seeking) {
                audioSeekBar.setProgress(currentPosition);
                Log.d("MainActivity", String.format("setPlaybackPosition: setProgress(%d)",
                        currentPosition));
            }
        }

        @Override
        public void onStateChanged(int state) {
            // State changes go through onLogUpdated, so they reach both logcat and the on-screen
            // debug text.
            onLogUpdated(String.format("onStateChanged(%s)",
                    PlaybackCallback.stateToString(state)));

        }
    }
}
