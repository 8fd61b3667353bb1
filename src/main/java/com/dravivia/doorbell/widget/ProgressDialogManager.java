/*
 * Shows a generic 130 dp square busy indicator with an optional string-resource message, held in
 * one static Dialog that each show call dismisses and replaces. showDimmableProgress builds the
 * same indicator but lets the caller pick the dim-enabled theme. There is no key listener, and
 * setCancelable(false) stops Back and outside taps from closing it, so the caller must call
 * dismissDialog when the work ends.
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

public class ProgressDialogManager {

	private static Dialog dialog;

	/**
	 * The finally block resets the field even if dismiss throws, so the next show call starts from
	 * a clean state.
	 */
	public static void dismissDialog() {
		try {
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
			Log.w("ProgressDialogManager", "dismiss failed", ex);
		} finally {
			dialog = null;
		}
	}

	/**
	 * Returns false when nothing is held, or when the held dialog has already been dismissed by
	 * other means.
	 */
	public static boolean isDialogShowing(){
		if (null != dialog){
			return dialog.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * 打开等待提示窗口
	 * @param activity
	 */
	public static void showProgress(Activity activity, int message) {
		// Replacing the held indicator first means repeated calls never stack more than one of
		// this class's indicators.
		dismissDialog();
		dialog = new Dialog(activity, R.style.MyProgressDialog);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_progress, null);
		dialog.setContentView(layout);

		TextView progressText = (TextView) layout.findViewById(R.id.progress_tv);
		// A zero id hides the text entirely; other values are used as string resource ids.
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
		// Combined with setCancelable(false), this leaves dismissDialog as the only way to close
		// the indicator.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 打开等待提示窗口
	 * @param activity
	 */
	public static void showDimmableProgress(Activity activity, int message, Boolean dimEnabled) {
		dismissDialog();

		// dimEnabled is a boxed Boolean, so passing null throws NullPointerException when it is
		// unboxed here. true selects the dimming theme.
		if (dimEnabled){
			dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
		} else {
			dialog = new Dialog(activity, R.style.MyProgressDialog);
		}

		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_progress, null);
		dialog.setContentView(layout);

		TextView progressText = (TextView) layout.findViewById(R.id.progress_tv);
		// As in showProgress, 0 hides the text and any other value is treated as a string resource
		// id.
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
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
