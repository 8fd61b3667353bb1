/*
 * Binds AddDeviceLEDBlinking's back button, title, GIF and image guides, three red dots and four
 * layout containers by id, and routes btn_left, blinking_yes and blinking_no to back, next and no.
 * All lookups run in the constructor and throw on the first missing or mistyped view. unbind
 * removes the three listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.GifView;
import com.ren68.rexing.R;

public class AddDeviceLEDBlinking_ViewBinding implements Unbinder {
  /**
   * yesButton and noButton have no matching fields on the target; they are kept only so unbind can
   * clear their listeners.
   */
  private View yesButton;

  private View noButton;

  private View leftButton;

  public AddDeviceLEDBlinking_ViewBinding(final AddDeviceLEDBlinking target, View source) {
    View nextView;
    nextView = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(nextView, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    this.leftButton = nextView;
    this.leftButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mGifView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mGifView'", GifView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_2, "field 'mImageView'", ImageView.class);
    // All three red dots are bound as TextView, whichever of them the target ends up showing.
    target.mRedDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'mRedDot'", TextView.class);
    target.mRedDot2 = Utils.findRequiredViewAsType(source, R.id.red_dot_2, "field 'mRedDot2'", TextView.class);
    target.mRedDot4 = Utils.findRequiredViewAsType(source, R.id.red_dot_4, "field 'mRedDot4'", TextView.class);
    target.mContentViews = Utils.findRequiredViewAsType(source, R.id.content_views, "field 'mContentViews'", RelativeLayout.class);
    target.mTipsView1 = Utils.findRequiredViewAsType(source, R.id.led_blinking_1, "field 'mTipsView1'", RelativeLayout.class);
    target.mTipsView2 = Utils.findRequiredViewAsType(source, R.id.led_blinking_2, "field 'mTipsView2'", RelativeLayout.class);
    target.mTipsView4 = Utils.findRequiredViewAsType(source, R.id.led_blinking_4, "field 'mTipsView4'", RelativeLayout.class);
    // Only the click handler is attached for blinking_yes, so the target never holds this view;
    // the debouncing listener makes a quick double tap start the next screen once.
    nextView = Utils.findRequiredView(source, R.id.blinking_yes, "method 'next'");
    this.yesButton = nextView;
    this.yesButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.next();
      }
    });
    nextView = Utils.findRequiredView(source, R.id.blinking_no, "method 'no'");
    this.noButton = nextView;
    this.noButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.no();
      }
    });
  }

  /**
   * Call once only: references are nulled after their listeners are cleared, so a repeat call
   * throws NullPointerException.
   */
  @Override
  public void unbind() {
    this.yesButton.setOnClickListener(null);
    this.yesButton = null;
    this.noButton.setOnClickListener(null);
    this.noButton = null;
    this.leftButton.setOnClickListener(null);
    this.leftButton = null;
  }
}
