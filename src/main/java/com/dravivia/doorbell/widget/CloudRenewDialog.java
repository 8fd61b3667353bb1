/*
 * Shows a dimmed cloud-service renewal prompt with a close button and a renew button, keeping one
 * Dialog and one RenewListener in static fields. Each show call stores the new listener, dismisses
 * any earlier prompt and builds a fresh one. The listener is read only when renew is pressed. Back
 * is always consumed, so the prompt leaves only through its buttons or dismissDialog.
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

import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class CloudRenewDialog {

	private static Dialog dialog;
	private static RenewListener renewListener;

	public static void dismissDialog() {
		try {
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
		}
	}

	public static void showCloudRenew(final Activity activity, String content, RenewListener listener) {
		// The listener is stored before the old prompt is dismissed, which replaces any listener
		// left from an earlier call.
		renewListener = listener;
		dismissDialog();
		dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_cloud_service_renew, null);
		dialog.setContentView(layout);

		ImageButton btnClose = (ImageButton) layout.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(view -> dismissDialog());

		Button btnGo = (Button) layout.findViewById(R.id.btn_go);
		btnGo.setOnClickListener(view -> {
			// The prompt is dismissed before the callback runs, so anything onRenew opens is not
			// covered by this dialog.
			dismissDialog();
			// The listener is invoked without a null check, so passing null to showCloudRenew
			// makes this press throw.
			renewListener.onRenew();
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The prompt is fixed at 300 by 420 dp.
		lp.height = ScreenUtils.dp2px(activity, 420);
		lp.width = ScreenUtils.dp2px(activity, 300);
		dialogWindow.setAttributes(lp);
		dialog.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		});
		dialog.show();
	}

	/**
	 * Called at most once per press of the renew button, after the prompt has been dismissed.
	 */
	public interface RenewListener{
		void onRenew();
	}

}
