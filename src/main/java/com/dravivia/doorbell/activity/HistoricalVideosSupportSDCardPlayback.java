/*
 * Plays one recorded video event full-screen from a local file, first downloading the file through
 * CloudDownloadPresenter when it is not already on disk. onCreate reads the VideoRecord from the
 * intent and calls startPlayback. That method either posts playFile or shows a progress dialog and
 * starts the presenter, whose onComplete callback later calls playFile. playFile builds a
 * MediaPlayerHolder as the PlaybackController and drives it. The controller reports state,
 * duration and position through the inner PlaybackListener, which fills playState, duration and
 * currentPosition. The seek bar, the skip buttons and play/pause all read these fields. Controls
 * disappear through one delayed hide task; the seek-bar release and showControlsTemporarily re-arm
 * it only while playState is 0.
 */
package com.dravivia.doorbell.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.player.MediaPlayerHolder;
import com.dravivia.doorbell.player.PlaybackCallback;
import com.dravivia.doorbell.player.PlaybackController;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.presenter.CloudDownloadPresenter;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.MediaFileUtils;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.BackExitProgressDialog;
import com.ren68.rexing.R;

import java.io.File;
import java.util.Locale;

public class HistoricalVideosSupportSDCardPlayback extends BaseActivity implements  CloudDownloadPresenter.DownloadCallback{
    @BindView(R.id.live_view) SurfaceView mSF;
    @BindView(R.id.click_view) View mClickView;
    @BindView(R.id.type) ImageView mType;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.progressbar) SeekBar mSeekBar;
    @BindView(R.id.progress_tv) TextView mTimePro;
    @BindView(R.id.duration_tv) TextView mDuration;
    @BindView(R.id.bottom_views) RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_pause) ImageButton mPlayOrPause;
    @BindView(R.id.play_font_5) ImageButton mPlayFont5;
    @BindView(R.id.play_back_5) ImageButton mPlayBack5;

    /**
     * Last known position in milliseconds. The seek bar, the position callback and completion all
     * write it, and the 5-second skips start from it.
     */
    int currentPosition;
    /**
     * Length of the video in milliseconds. It stays 0 until onDurationChanged runs.
     */
    int duration;

    /**
     * Starts true, so the first startPlayback that has to download switches the icon to
     * video_play. Code in this class only ever clears it.
     */
    boolean isPlaying=true;

    Dialog downloadDialog;
    VideoRecord historyMessage;
    ProgressBar progressBar;
    TextView progressText;

    private PlaybackController playbackController;

    /**
     * Posts every delayed task here: the hide timer, the playback start, the presenter start and
     * the cancel cleanup.
     */
    Handler handler=new Handler(){
    };

    /**
     * Set in onCreate when the matching device's model contains "via", compared in lower case.
     */
    private boolean isViaTs=false;
    /**
     * Set on every user-driven exit path. onDestroy sends the ACTION_FINISH_ACTIVITY broadcast
     * only while this is false.
     */
    boolean exitRequested=false;
    Surface surface;
    /**
     * Last video size given to adjustSurfaceSize. onConfigurationChanged reuses it, starting from
     * 1280x720.
     */
    int videoWidth=1280;
    int videoHeight=720;

    /**
     * Set by cancelDownload so that a later onComplete does not play the file. showDownloadDialog
     * clears it for each new download.
     */
    boolean downloadDone=false;
    CloudDownloadPresenter presenter;
    PlaybackListener playbackListener = new PlaybackListener();
    /**
     * Null until surfaceCreated runs; playFile hands it to the controller as the display.
     */
    SurfaceHolder surfaceHolder;
    /**
     * While true, onPositionChanged leaves the bar alone so the user's drag is not overwritten.
     */
    private boolean isTrackingTouch = false;

    /**
     * Any type other than Doorbell or PIR gets the phone icon.
     */
    private void updateTypeIcon() {
        if (historyMessage.getType().equals(VideoType.Doorbell)) {
            mType.setImageResource(R.mipmap.his_type_doorbell);
        } else if (historyMessage.getType().equals(VideoType.PIR)) {
            mType.setImageResource(R.mipmap.his_type_pir);
        } else {
            mType.setImageResource(R.mipmap.his_type_phone);
        }
    }


    /**
     * Each call creates a fresh MediaPlayerHolder and attaches the listener before playFile sets
     * its source.
     */
    private void initializePlaybackController() {
        MediaPlayerHolder mMediaPlayerHolder = new MediaPlayerHolder(this);
        Log.d(">>>:HPlayback_", "initializePlaybackController: created MediaPlayerHolder");
        mMediaPlayerHolder.setPlaybackInfoListener(playbackListener);
        playbackController = mMediaPlayerHolder;
        Log.d(">>>:HPlayback_", "initializePlaybackController: MediaPlayerHolder progress callback set");
    }


    private void setupSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value the user dragged to; release seeks there. A touch without
            // movement reuses the previous drag value, which is 0 at first.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (historyMessage == null || playbackController == null) return;
                // Runs for programmatic changes too, so setProgress in updateProgress or the skip
                // buttons also updates currentPosition.
                currentPosition = progress;

                // Only user drags seek. Programmatic setProgress calls reach this listener with
                // fromUser false and must not seek again.
                if (fromUser) {
                    lastProgress = progress;
                    playbackController.seekTo(lastProgress);
                    mTimePro.setText(AppUtils.formatHourMinute(lastProgress / 1000f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (historyMessage == null || playbackController == null) return;
                isTrackingTouch = true;
                // Pausing during the drag keeps the player still while seeks arrive from
                // onProgressChanged.
                playbackController.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                // Cancels the pending hide so the controls stay up for the whole drag.
                handler.removeCallbacks(hideControlsTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (historyMessage == null || playbackController == null) return;
                isTrackingTouch = false;
                playbackController.seekTo(lastProgress);
                playbackController.play();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                mTimePro.setText(AppUtils.formatHourMinute(lastProgress / 1000f));

                // Re-arms the 3-second hide only when playState is 0, the state that playOrPause
                // treats as playing.
                if (playState == 0) {
                    handler.postDelayed(hideControlsTask, 3000);
                }
            }
        });
    }

    /**
     * Marks the exit as user-driven before finishing, so onDestroy skips its broadcast.
     */
    @OnClick void onClickBack(){
        exitRequested=true;
        finish();
    }

    private void showDownloadFailed() {
        Toast.makeText(this, "下载失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Applies only while the dialog is on screen. A value of 42 sets the bar to 42 and the label
     * to "42%".
     */
    private void updateDownloadProgress(int progressInt) {
        if (downloadDialog != null && downloadDialog.isShowing() && historyMessage != null) {
            progressBar.setProgress(progressInt);
            progressText.setText(progressInt + "%");
        }
    }

    /**
     * Swaps the download dialog for a busy indicator. After 150 ms it deletes the local video file
     * and sets downloadDone, so a late onComplete is ignored. It then leaves through
     * onBackPressed.
     */
    private void cancelDownload(final VideoRecord record, View v) {
        downloadDialog.dismiss();
        BackExitProgressDialog.showBackExitProgress(this, R.string.loading);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaFileUtils.deleteFile(MediaFileUtils.getVideoPath(HistoricalVideosSupportSDCardPlayback.this,record));
                downloadDone=true;
                onBackPressed();
            }
        }, 150);
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity. The flag and the dismissal of the busy indicator
        // from cancelDownload come after it.
        super.onBackPressed();
        exitRequested=true;
        if (BackExitProgressDialog.isDialogShowing()) BackExitProgressDialog.dismissDialog();
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * PlaybackListener has just set currentPosition to duration, so the bar fills completely. The
     * time label uses the record's duration divided by 1000L, which gives whole seconds. The hide
     * timer is removed and not re-armed, so the controls stay visible.
     */
    private void onPlaybackCompleted() {
        handler.removeCallbacks(hideControlsTask);
        isPlaying = false;
        mSeekBar.setProgress(currentPosition);
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        if (historyMessage != null) {
            mTimePro.setText(AppUtils.formatHourMinute(historyMessage.getDuration() / 1000L));
        }
        showControls();
    }


    /**
     * Hides the bottom bar and all three playback buttons together; showControls below reverses
     * exactly these four views.
     */
    private void hideControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
    }

    private void showControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
        mPlayBack5.setVisibility(View.VISIBLE);
        mPlayFont5.setVisibility(View.VISIBLE);
    }

    /**
     * Removing any pending hide first keeps repeated taps from stacking timers. When paused
     * (playState not 0), no hide is posted, so the controls stay visible.
     */
    private void showControlsTemporarily() {
        showControls();
        handler.removeCallbacks(hideControlsTask);
        if (playState == 0) {
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * The bottom bar's visibility stands for the state of all the controls; a tap toggles them.
     */
    @OnClick void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            showControlsTemporarily();
        } else {
            hideControls();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-fits the surface to the new screen orientation using the last known video size.
        adjustSurfaceSize(videoWidth,videoHeight );
    }

    /**
     * Letterboxes the video into the screen. Example: landscape decor of 2340x1080 gives a ratio
     * of about 2.17, which is wider than 1280x720 (about 1.78). The else branch then sets the
     * width to 1080*1.78 = 1920, giving a 1920x1080 surface with bars at left and right.
     */
    private void adjustSurfaceSize(int w, int h){
        videoWidth = w;
        videoHeight = h;
        // The size is stored before this check, so a zero-size call still replaces the size that
        // onConfigurationChanged reuses.
        if (w * h <= 1) {
            return;
        }
        int mVideoWidth = w, mVideoHeight = h;
        int screenWidth = getWindow().getDecorView().getWidth(), screenHeight = getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // The decor can still report the old orientation's size; swapping makes the longer side
        // match the current orientation.
        if ((screenWidth > screenHeight && isPortrait) || (screenWidth < screenHeight && !isPortrait)) {
            int t = screenHeight;
            screenHeight = screenWidth;
            screenWidth = t;
        }

        int surfaceWidth = screenWidth, surfaceHeight = screenHeight;
        float mVideoAspectRatio = (float) mVideoWidth / (float) mVideoHeight;
        float surfaceAspectRatio = (float) surfaceWidth / (float) surfaceHeight;

        if (surfaceAspectRatio < mVideoAspectRatio) {
            // video width fits in container, there will be
            // empty space on the bottom and top
            surfaceHeight = (int) ((float) surfaceWidth / mVideoAspectRatio);
        } else {
            // video height fits in container, there will be
            // empty space on the left and right
            surfaceWidth = (int) ((float) surfaceHeight * mVideoAspectRatio);
        }

        if (surfaceHolder != null) {
            // The buffer keeps the video's pixel size while the layout params below scale the
            // view.
            surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }

        ViewGroup.LayoutParams params = mSF.getLayoutParams();
        params.width = surfaceWidth;
        params.height = surfaceHeight;
        mSF.setLayoutParams(params);
        mSF.invalidate();
    }

    private void showDownloadDialog(final VideoRecord record) {
        // A second call while the dialog is up returns at once, so one download has only one
        // dialog.
        if (downloadDialog != null && downloadDialog.isShowing()) return;
        downloadDialog = new Dialog(this, R.style.tips_dialog);
        // Not cancelable, so only the close button, through cancelDownload, or onComplete removes
        // it.
        downloadDialog.setCancelable(false);
        downloadDone=false;
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video, null);
        downloadDialog.setContentView(view);

        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dp2px(this, 180);
        lp.height = ScreenUtils.dp2px(this, 260);

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        // These fields point at this dialog's views and are what updateDownloadProgress writes to.
        progressBar = view.findViewById(R.id.progress_bar);
        progressText = view.findViewById(R.id.progress_tv);

        view.findViewById(R.id.dialog_close).setOnClickListener(v -> cancelDownload(record,v));
        downloadDialog.show();
    }

    /**
     * Looks up the record's local path. If the file exists, it plays it. Otherwise it shows the
     * download dialog and starts the presenter; onComplete then plays the file.
     */
    private void startPlayback(final VideoRecord record) {
        final String path = MediaFileUtils.getVideoPath(this, record);

        if (MediaFileUtils.isFileExists(path)) {
            // The 500 ms post runs playFile after onCreate has returned. playFile passes
            // surfaceHolder, which only surfaceCreated fills in.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playFile(path);
                }
            }, 500);
        } else {
            showDownloadDialog(record);
            if (isPlaying) {
                isPlaying = false;
                // On the first call from onCreate the controller does not exist yet, so only the
                // icon changes.
                if (playbackController != null) {
                    playbackController.pause();
                }
                mPlayOrPause.setImageResource(R.mipmap.video_play);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Started 100 ms after the dialog is shown. presenter must already exist,
                    // which onCreate ensures before calling startPlayback.
                    presenter.start("", "");
                }
            }, 100);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        if (AppUtils.hasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = 0x00001002;
            window.setAttributes(params);
        }

        // requestWindowFeature must come before setContentView, so the window setup precedes the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_historical_event_playback);
        ButterKnife.bind(this);

        // The record must be present in the intent; every later step dereferences it.
        historyMessage= (VideoRecord)getIntent().getParcelableExtra("extra_playback_his_msg");
        Device newDevice=new Device();
        newDevice.setDeviceSn(historyMessage.getDeviceSn());

        if(DoorbellApplication.devices!=null&&DoorbellApplication.devices.size()>0){
            // indexOf matches through Device.equals against a device that has only its serial set.
            int position=DoorbellApplication.devices.indexOf(newDevice);
            if(position>=0){
                Device device=DoorbellApplication.devices.get(DoorbellApplication.devices.indexOf(newDevice));
                if(device!=null&& !TextUtils.isEmpty(device.getModel())&&device.getModel().toLowerCase(Locale.US).contains("via")){
                    isViaTs=true;
                    AppLog.logError(">>>>>","isVIATS = "+isViaTs);
                }
            }
        }
        updateTypeIcon();

        mTitle.setText(historyMessage.getTitle());

        SurfaceHolder mSFHolder = mSF.getHolder();
        // Only surfaceCreated does work, saving the holder that playFile and adjustSurfaceSize
        // use.
        mSFHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceHolder = holder;
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        AppLog.logError(">>>>>","mHisMsg.getDuration() = "+historyMessage.getDuration());
        // The seek bar listener and the presenter are set up before startPlayback, which may post
        // presenter.start.
        setupSeekBar();
        presenter = new CloudDownloadPresenter(this, historyMessage,this);
        startPlayback(historyMessage);

    }

    @Override
    protected void onDestroy() {
        // Finishing without a user exit, for example from onPause, broadcasts
        // ACTION_FINISH_ACTIVITY.
        super.onDestroy();
        if(!exitRequested){
            Intent intent = new Intent("ACTION_FINISH_ACTIVITY");
            sendBroadcast(intent);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            // Marks a hardware back press as user-driven before the default handling.
            exitRequested=true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
          // Any move away from the screen disconnects the device and ends the activity. That is
          // why onComplete checks isFinishing.
          DeviceApi.disconnect(historyMessage.getDeviceSn());
          finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playbackController == null) return;
        // if changing configurations, user will want to continue playback
        if (isChangingConfigurations() && playbackController.isPlaying()) {
            Log.d(">>>:HPlayback_", "onStop: don't release MediaPlayer as screen is rotating & playing");
        } else {
            playbackController.release();
            Log.d(">>>:HPlayback_", "onStop: release MediaPlayer");
        }
    }

    @OnClick
    void saveMedia() {
        // Copies the local video into the gallery path and confirms with a toast; nothing happens
        // if the file is not on disk.
        if (MediaFileUtils.isFileExists(MediaFileUtils.getVideoPath(this, historyMessage))) {
            MediaFileUtils.copyFile(this
                    , new File(MediaFileUtils.getVideoPath(this, historyMessage))
                    , new File(MediaFileUtils.getGalleryPath(historyMessage)));
            Toast.makeText(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick void playBack5() {
        if (historyMessage == null || playbackController == null) return;
        // Example: at 3200 ms the target is -1800, which is clamped to 0.
        int pro = currentPosition - 5000;
        if (pro <= 0){
            pro = 0;
        }

        mPlayOrPause.setImageResource(R.mipmap.play_play);
        playbackController.pause();
        // Moving the bar in code reaches the listener with fromUser false, so it updates
        // currentPosition without a second seek.
        mSeekBar.setProgress(pro);
        playbackController.seekTo(pro);
        playbackController.play();

        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsTemporarily();
    }

    @OnClick void playFont5() {
        if (historyMessage == null || playbackController == null) return;
        // Example: at 58000 ms of a 60000 ms video the target is 63000, which is clamped to 60000.
        int pro = currentPosition + 5000;
        // Clamped at duration. duration stays 0 until onDurationChanged runs, so an earlier
        // forward skip targets 0.
        if (pro >= duration){
            pro = duration;
        }

        mPlayOrPause.setImageResource(R.mipmap.play_play);
        playbackController.pause();
        mSeekBar.setProgress(pro);
        playbackController.seekTo(pro);
        playbackController.play();

        mPlayOrPause.setImageResource(R.mipmap.play_pause);

        showControlsTemporarily();
    }

    /**
     * The last state from PlaybackListener; -1 means no state has been reported yet. playOrPause
     * pauses on 0 and plays on 1 or 3.
     */
    int playState = -1;

    @OnClick void playOrPause() {
        // No state yet, so startPlayback runs again, which may show the download dialog. States
        // other than -1, 0, 1 and 3 do nothing.
        if (playState == -1){
            startPlayback(historyMessage);
        }

        else if (playState == 3) {
            playbackController.play();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            showControlsTemporarily();
        } else if (playState == 0) {
            playbackController.pause();
            mPlayOrPause.setImageResource(R.mipmap.play_play);
        } else if (playState == 1) {
            playbackController.play();
            showControlsTemporarily();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
        }
    }

    /**
     * Creates the controller, then sets the source and the display, and only then calls play. The
     * hide timer is armed here without checking playState.
     */
    void playFile(String video) {
        initializePlaybackController();
        playbackController.setDataSource(video);
        playbackController.setDisplay(surfaceHolder);
        playbackController.play();
        handler.postDelayed(hideControlsTask, 3000);
    }

    @Override
    public void onProgress(final int progressInt) {
        // runOnUiThread moves the view updates onto the main thread whatever thread the presenter
        // calls from.
        runOnUiThread(() -> updateDownloadProgress(progressInt));
    }

    @Override
    public void onError2() {
        runOnUiThread(() -> showDownloadFailed());
    }

    @Override
    public void onComplete() {
        runOnUiThread(new Runnable() {
            private void dismissDownloadDialog() {
                downloadDialog.dismiss();
            }

            @Override public void run() {
                // downloadDone means the user cancelled, and a finishing screen was left (onPause
                // finishes it). Either way the finished download is not played.
                if(downloadDone || isFinishing()) return;
                // If a player is already running, the finished download does not start a second
                // one.
                if(playbackController != null  && playbackController.isPlaying()){
                    AppLog.logInfo(">>>:HPlayback_","播放中。。。下载完了再次播放");
                    return;
                }
                playFile(MediaFileUtils.getVideoPath(HistoricalVideosSupportSDCardPlayback.this, historyMessage));

                if (downloadDialog != null && downloadDialog.isShowing()){
                    // The dialog closes 300 ms after playback starts.
                    handler.postDelayed(() -> dismissDownloadDialog(),300);
                }
            }
        });
    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onNextAppendPosition(String path, long size) {

    }

    /**
     * Relays controller callbacks into the activity's shared fields and views.
     */
    public class PlaybackListener extends PlaybackCallback {
        @Override
        public void onStateChanged(final int state) {
            playState = state;
            onLogUpdated(String.format("onStateChanged(%s)", PlaybackCallback.stateToString(state)));
        }

        @Override
        public void onPlaybackCompleted() {
            currentPosition = duration;
            HistoricalVideosSupportSDCardPlayback.this.onPlaybackCompleted();
        }

        @Override
        public void onLogUpdated(String message) {
            AppLog.logInfo(">>>:HPlayback_",message);
        }

        @Override
        public void onDurationChanged(int duration) {
            // The bar's maximum is the length in milliseconds, so positions map directly to
            // progress. Example: 90500 ms shows the time for 90.5 seconds.
            mSeekBar.setMax(duration);
            HistoricalVideosSupportSDCardPlayback.this.duration = duration;
            Log.d(">>>:HPlayback_", String.format("setPlaybackDuration: setMax(%d)", duration));

            mPlayOrPause.setImageResource(R.mipmap.play_pause);

            mDuration.setText(AppUtils.formatHourMinute(HistoricalVideosSupportSDCardPlayback.this.duration / 1000f));

        }


        private void updateProgress(int progress) {
            // Moving the bar in code passes fromUser false to the listener, so no seek results.
            mSeekBar.setProgress(progress);
            currentPosition = progress;

            mTimePro.setText(AppUtils.formatHourMinute(progress/1000f));
        }


        @Override
        public void onPositionChanged(int position) {
            // Positions that arrive during a drag are dropped; the others go to the main thread
            // before touching views.
            if (!isTrackingTouch) {
                runOnUiThread(() -> updateProgress(position));
                Log.d(">>>!", String.format("setPlaybackPosition: setProgress(%d)", position));
            }
        }
    }

}
