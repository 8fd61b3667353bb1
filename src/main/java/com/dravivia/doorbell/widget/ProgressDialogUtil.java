/*
 * Keeps one static busy-indicator Dialog. showProgress dismisses any previous indicator and shows
 * a 130 dp square with an optional string-resource message, and dismissDialog closes it. The field
 * is separate from ProgressDialogManager's, so an indicator shown through one class is not closed
 * by the other.
 */
package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class ProgressDialogUtil {

	private static Dialog dialog;

	/**
	 * The finally block clears the field even when dismiss throws.
	 */
	public static void dismissDialog() {
		try {
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
			Log.w("ProgressDialogUtil", "dismiss failed", ex);
		} finally {
			dialog = null;
		}
	}

	/**
	 * 打开等待提示窗口
	 * @param activity
	 */
	public static void showProgress(Activity activity, int message) {
		// The earlier indicator is removed before the new one is built, so at most one from this
		// class is showing.
		dismissDialog();
		dialog = new Dialog(activity, R.style.MyProgressDialog);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_progress, null);
		dialog.setContentView(layout);

		TextView progressText = (TextView) layout.findViewById(R.id.progress_tv);
		// Passing 0 hides the text view; other values must be string resource ids.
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
		// Back and outside taps are both disabled, so only dismissDialog closes the indicator.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
