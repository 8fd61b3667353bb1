/*
 * Shows a 130 dp square busy indicator for payment work, using its own style and layout, with an
 * optional string-resource message. It is kept in one static Dialog that each show call dismisses
 * and replaces. Back while it is up removes it and broadcasts ACTION_FINISH_ACTIVITY from the
 * given activity. Its static field is separate from the other progress dialogs', so this indicator
 * and theirs can be on screen together and must each be dismissed through their own class.
 */
package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class PaymentProgressDialog {

	private static Dialog dialog;

	/**
	 * Whether or not dismiss succeeds, the finally block leaves the field null, ready for the next
	 * show call.
	 */
	public static void dismissDialog() {
		try {
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
			Log.w("PaymentProgressDialog", "dismiss failed", ex);
		} finally {
			dialog = null;
		}
	}

	/**
	 * Reports false when nothing is held, and also when the held dialog is no longer showing.
	 */
	public static boolean isDialogShowing(){
		if (null != dialog){
			return dialog.isShowing();
		} else {
			return false;
		}
	}

	public static void showPaymentProgress(final Activity activity, int message) {
		// Any indicator still held is dismissed first, so two quick calls leave only the second on
		// screen.
		dismissDialog();
		dialog = new Dialog(activity, R.style.ProgressPaymentDialog);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_progress_payment, null);
		dialog.setContentView(layout);

		TextView progressText = (TextView) layout.findViewById(R.id.progress_tv);
		// Passing 0 shows the indicator with no text. Any other value must be a valid string
		// resource id for setText.
		if (message == 0) {
			progressText.setVisibility(View.GONE);
		} else {
			progressText.setText(message);
		}

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = ScreenUtils.dp2px(activity, 130);
		lp.width = ScreenUtils.dp2px(activity, 130);
		dialogWindow.setAttributes(lp);
		// Outside taps and the default cancel path are both off, so only Back through the listener
		// below or dismissDialog closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The static field is cleared by this dismiss, so isDialogShowing reports false.
					dismissDialog();
					// The broadcast names only an action and is sent after the indicator has been
					// removed.
					Intent intent = new Intent();
					intent.setAction("ACTION_FINISH_ACTIVITY");
					activity.sendBroadcast(intent);

					// Returning true means the key event goes no further than this listener.
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

}
