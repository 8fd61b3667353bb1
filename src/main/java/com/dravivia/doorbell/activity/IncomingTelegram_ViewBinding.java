/*
 * Connects the incoming-event layout to IncomingTelegram: it fills the device-name and countdown
 * text fields and wires the hang-up and answer buttons, through debounced listeners, to hangup and
 * hangOn. unbind clears those fields and listeners once and throws if called again.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class IncomingTelegram_ViewBinding implements Unbinder {
   private IncomingTelegram target;
   private View viewHangUp;
   private View viewHangOn;

   public IncomingTelegram_ViewBinding(final IncomingTelegram target, View source) {
      this.target = target;
      target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
      // The countdown label is looked up here with the library's R class, while the device name
      // uses the app's R class.
      target.mTime = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'mTime'", TextView.class);
      View view = Utils.findRequiredView(source, R.id.hang_up, "method 'hangup'");
      this.viewHangUp = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.hangup();
         }
      });
      view = Utils.findRequiredView(source, R.id.hang_on, "method 'hangOn'");
      this.viewHangOn = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.hangOn();
         }
      });
   }

   @Override
   public void unbind() {
      IncomingTelegram target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Nulling target first makes a repeated unbind fail the check above.
         this.target = null;
         target.mDeviceName = null;
         target.mTime = null;
         // Detaching the listeners drops their captured reference to the activity.
         this.viewHangUp.setOnClickListener((View.OnClickListener) null);
         this.viewHangUp = null;
         this.viewHangOn.setOnClickListener((View.OnClickListener) null);
         this.viewHangOn = null;
      }
   }
}
