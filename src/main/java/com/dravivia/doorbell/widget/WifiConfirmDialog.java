/*
 * Shows a dimmed 320 by 365 dp confirmation listing a given Wi-Fi SSID and password, with a close
 * button and a confirm button. The listener is kept in a static field next to the dialog, and each
 * show call replaces both after dismissing any earlier dialog. Close dismisses, while confirm only
 * calls the listener and leaves the dialog open. Back is always consumed, so the dialog cannot be
 * closed with Back.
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
import android.widget.TextView;

import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class WifiConfirmDialog {

	private static Dialog dialog;
	private static ConfirmListener confirmListener;

	public static void dismissDialog() {
		try {
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
		}
	}

	public static void showWifiConfirm(final Activity activity, String ssid, String password, ConfirmListener listener) {
		// Storing the listener first means a confirm press always reaches the listener from the
		// latest show call.
		confirmListener = listener;
		// Dismissing before building keeps at most one confirmation held by this class.
		dismissDialog();
		dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_confirm_wifi_info, null);
		dialog.setContentView(layout);

		Button btnClose = (Button) layout.findViewById(R.id.btn_close);
		// Close dismisses without notifying the listener, so callers see no event when the user
		// backs out this way.
		btnClose.setOnClickListener(view -> dismissDialog());

		TextView wifiSsid = layout.findViewById(R.id.wifi_name_value);
		TextView wifiPass = layout.findViewById(R.id.wifi_password_value);
		wifiSsid.setText(ssid);
		// Both values are written to their views exactly as given.
		wifiPass.setText(password);

		Button btnGo = (Button) layout.findViewById(R.id.btn_go);
		btnGo.setOnClickListener(view -> {
			// Confirm does not dismiss the dialog, and a null listener makes this press throw.
			confirmListener.onConfirm();
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = ScreenUtils.dp2px(activity, 365);
		lp.width = ScreenUtils.dp2px(activity, 320);
		dialogWindow.setAttributes(lp);
		// Returning true for Back keeps the default cancel path from running.
		dialog.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		});
		dialog.show();
	}

	/**
	 * Called on each press of the confirm button, with the dialog still showing.
	 */
	public interface ConfirmListener{
		void onConfirm();
	}

}
