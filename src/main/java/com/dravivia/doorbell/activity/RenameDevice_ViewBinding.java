/*
 * Connects RenameDevice's annotated fields and click methods to the inflated layout. Each view is
 * looked up by id and cast to its field's type, and btn_left and transfer_btn get listeners that
 * drop rapid repeat clicks and call back() and startTransfer(). unbind() detaches only those two
 * listeners; the fields assigned on the target stay set.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class RenameDevice_ViewBinding implements Unbinder {
  /**
   * Held only so unbind() can clear their listeners.
   */
  private View backView, startTransferView;

  public RenameDevice_ViewBinding(RenameDevice target,
                                  View view) {
    // Each lookup fails with the quoted description if the id is absent or the view has the wrong
    // type, so the layout's ids must match these.
    target.title = Utils.findRequiredViewAsType(view, R.id.activity_title, "field 'title'", TextView.class);
    View v = Utils.findRequiredView(view, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(v, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backView = v;
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    target.mRenameET = Utils.findRequiredViewAsType(view, R.id.transfer_email_et, "field 'mRenameET'", EditText.class);
    target.btnRight = Utils.findRequiredViewAsType(view, R.id.btn_right, "field 'btnRight'", Button.class);
    View v1 = Utils.findRequiredView(view, R.id.transfer_btn, "method 'startTransfer'");
    startTransferView = v1;
    startTransferView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.startTransfer();
      }
    });
  }

  @Override
  public void unbind() {
    backView.setOnClickListener(null);
    this.backView = null;
    startTransferView.setOnClickListener(null);
    this.startTransferView = null;
  }
}
