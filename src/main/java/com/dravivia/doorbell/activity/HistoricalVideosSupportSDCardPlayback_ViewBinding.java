/*
 * Connects the playback activity to its layout by looking up each view by id and assigning it to
 * the activity's fields. It also attaches debounced click listeners that call the activity's
 * handler methods. The constructor does all binding at once. unbind clears those fields and
 * listeners, and may run only once per instance.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class HistoricalVideosSupportSDCardPlayback_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private HistoricalVideosSupportSDCardPlayback target;

  /**
   * These views are kept only so unbind can detach their listeners. The back and download views
   * bind no activity field.
   */
  private View playOrPauseView;
  private View playFont5View;
  private View playBack5View;
  private View clickView;
  private View backView;
  private View downloadView;

  public HistoricalVideosSupportSDCardPlayback_ViewBinding(HistoricalVideosSupportSDCardPlayback target,
      View view) {
    this.target = target;
    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted text names the field in that error.
    target.mSF = Utils.findRequiredViewAsType(view, R.id.live_view, "field 'mSF'", SurfaceView.class);
    target.mType = Utils.findRequiredViewAsType(view, R.id.type, "field 'mType'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(view, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(view, R.id.progressbar, "field 'mSeekBar'", SeekBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(view, R.id.progress_tv, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(view, R.id.duration_tv, "field 'mDuration'", TextView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(view, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // A single lookup serves both the button field and its click handler. castView checks the
    // type.
    View view2 = Utils.findRequiredView(view, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view2, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
    playOrPauseView = view2;
    // DebouncingOnClickListener ignores further clicks until a posted reset runs, so a quick
    // double tap calls the handler once.
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.playOrPause();
      }
    });
    View view3 = Utils.findRequiredView(view, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view3, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    playFont5View = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.playFont5();
      }
    });
    View view4 = Utils.findRequiredView(view, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view4, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    playBack5View = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.playBack5();
      }
    });
    View view5 = Utils.findRequiredView(view, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view5;
    clickView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.onClickViewClick();
      }
    });
    // Back and download are wired for clicks only; the activity has no fields for them.
    View view6 = Utils.findRequiredView(view, R.id.back, "method 'onClickBack'");
    backView = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.onClickBack();
      }
    });
    View view7 = Utils.findRequiredView(view, R.id.download, "method 'saveMedia'");
    downloadView = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.saveMedia();
      }
    });
  }

  @Override
  public void unbind() {
    HistoricalVideosSupportSDCardPlayback target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references.
    target.mSF = null;
    target.mType = null;
    target.mTitle = null;
    target.mSeekBar = null;
    target.mTimePro = null;
    target.mDuration = null;
    target.mPlayBottomViews = null;
    target.mPlayOrPause = null;
    target.mPlayFont5 = null;
    target.mPlayBack5 = null;
    target.mClickView = null;

    playOrPauseView.setOnClickListener(null);
    playOrPauseView = null;
    playFont5View.setOnClickListener(null);
    playFont5View = null;
    playBack5View.setOnClickListener(null);
    playBack5View = null;
    clickView.setOnClickListener(null);
    clickView = null;
    backView.setOnClickListener(null);
    backView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
