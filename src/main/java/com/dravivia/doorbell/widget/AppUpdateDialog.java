/*
 * Shows one app-update prompt with a caller-supplied title and body, plus a button that opens
 * ApiClient.appUpdateUrl through DoorbellApplication.openUrl. The prompt lives in a static field.
 * Each show call first dismisses any prompt still held, and dismissDialog is the only place the
 * field is cleared. A forceUpdate value of 1 hides the close button, blocks outside taps and
 * swallows Back, so the prompt then offers no way to close itself.
 */
package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.util.ApiClient;
import com.ren68.rexing.R;

public class AppUpdateDialog {

	/**
	 * The single prompt currently held. It is null before the first show and after a dismissDialog
	 * that completes without an exception.
	 */
	private static Dialog dialog;

	public static void dismissDialog() {
		// Exceptions from dismiss are swallowed here, and in that case the field is not reset to
		// null.
		try {
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
		}
	}

	public static void showAppUpdate(final Activity activity, String title, String content, int forceUpdate) {
		dismissDialog();
		dialog = new Dialog(activity, R.style.MyProgressDialog);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_app_update, null);
		dialog.setContentView(layout);

		ImageButton btnClose = (ImageButton) layout.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(view -> dismissDialog());

		Button btnGo = (Button) layout.findViewById(R.id.btn_go);
		// Opening the link does not dismiss the prompt, so it stays up behind whatever the URL
		// opens.
		btnGo.setOnClickListener(view -> {
			DoorbellApplication.openUrl(ApiClient.appUpdateUrl, activity);
		});

		TextView upTitle = layout.findViewById(R.id.content_title);
		TextView upContent = layout.findViewById(R.id.content);
		upTitle.setText(title);
		upContent.setText(content);

		// Only the exact value 1 forces the update. For 0 or any other number, the close button
		// and outside-tap dismissal both stay active.
		if (forceUpdate == 1) {
			dialog.setCanceledOnTouchOutside(false);
			btnClose.setVisibility(View.INVISIBLE);
		} else {
			dialog.setCanceledOnTouchOutside(true);
		}

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The prompt is fixed at 300 by 400 dp, converted to pixels for this activity's display.
		lp.height = ScreenUtils.dp2px(activity, 400);
		lp.width = ScreenUtils.dp2px(activity, 300);
		dialogWindow.setAttributes(lp);
		// In forced mode, returning true consumes Back so it does nothing. Otherwise, returning
		// false leaves Back to the dialog's default handling.
		dialog.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
                return forceUpdate == 1;
			}
			return false;
		});
		dialog.show();
	}

}
