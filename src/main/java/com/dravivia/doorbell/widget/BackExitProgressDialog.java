/*
 * Shows a 130 dp square busy indicator, with or without a string-resource message, held in one
 * static Dialog that each show call dismisses and replaces. While it is up, Back removes it and
 * sends an ACTION_FINISH_ACTIVITY broadcast from the given activity for any receiver registered
 * for that action. isDialogShowing lets callers check the held indicator before acting on it.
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

public class BackExitProgressDialog {

	private static Dialog dialog;

	/**
	 * The finally block clears the field even when dismiss throws, so a failed dismiss never
	 * leaves an old reference for the next show call to trip over.
	 */
	public static void dismissDialog() {
		try {
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
			Log.w("BackExitProgressDialog", "dismiss failed", ex);
		} finally {
			dialog = null;
		}
	}

	/**
	 * Returns false both when nothing is held and when the held dialog has already left the
	 * screen.
	 */
	public static boolean isDialogShowing(){
		if (null != dialog){
			return dialog.isShowing();
		} else {
			return false;
		}
	}

	public static void showBackExitProgress(final Activity activity, int message) {
		dismissDialog();
		dialog = new Dialog(activity, R.style.MyProgressDialog);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_progress, null);
		dialog.setContentView(layout);

		TextView progressText = (TextView) layout.findViewById(R.id.progress_tv);
		// A message id of 0 removes the text view from the layout. Any other value is passed to
		// setText as a string resource id, so it must name a real string.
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
		// With setCancelable(false) also in place, outside taps cannot close the indicator; only
		// Back or dismissDialog removes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The static field is cleared by this dismiss, so isDialogShowing reports false.
					dismissDialog();
					// The intent carries only an action, and it is sent after the indicator is
					// already gone.
					Intent intent = new Intent();
					intent.setAction("ACTION_FINISH_ACTIVITY");
					activity.sendBroadcast(intent);

					// Returning true consumes the key, so Back is handled only by this listener.
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

}
