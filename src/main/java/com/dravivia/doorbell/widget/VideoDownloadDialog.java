/*
 * Shows a dimmed, 320 dp wide vertical list backed by the caller's DownloadAdapter, with a gray
 * divider between rows and an exit button. The exit button only reports to the ExitListener, and
 * Back is always consumed, so the dialog stays up until dismissDialog runs. The dialog lives in a
 * static field that dismissDialog clears and isDialogShowing inspects.
 */
package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.doorbell.adapter.DownloadAdapter;
import com.dravivia.doorbell.util.ScreenUtils;
import com.ren68.rexing.R;

public class VideoDownloadDialog {

	private static Dialog dialog;

	public static void dismissDialog() {
		try {
			// Exceptions from dismiss are swallowed, and the field is then left as it was.
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {
		}
	}

	public static boolean isDialogShowing(){
		if (null != dialog){
			return dialog.isShowing();
		} else {
			return false;
		}
	}

	public static void showVideoDownload(final Activity activity, DownloadAdapter downloadAdapter, ExitListener exitListener) {
		// The field is overwritten without dismissing what it held, so a second call while one
		// dialog is up leaves the first on screen and out of dismissDialog's reach.
		dialog = new Dialog(activity, R.style.MyProgressDialogDimEnabled);
		dialog.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_videos_download, null);
		dialog.setContentView(layout);

		RecyclerView recyclerView = layout.findViewById(R.id.list_view);

		// LinearLayoutManager built from a context alone lays rows out vertically.
		LinearLayoutManager llm = new LinearLayoutManager(activity);
		ColorDividerDecoration divider = new ColorDividerDecoration(activity, R.color.gray_divider, 1);
		recyclerView.addItemDecoration(divider);
		recyclerView.setLayoutManager(llm);
		recyclerView.setAdapter(downloadAdapter);

		View exitBtn = layout.findViewById(R.id.exit_btn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The exit button does not dismiss the dialog itself; closing is left to the
				// listener or to a dismissDialog call.
				exitListener.onExit();
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Only the width is set, so the height stays whatever the window attributes already held.
		lp.width = ScreenUtils.dp2px(activity, 320);
		dialogWindow.setAttributes(lp);

		// Returning true for Back prevents any default dismissal.
		dialog.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		});
		dialog.show();
	}

	/**
	 * Callback fired on each press of the exit button while the dialog is open.
	 */
	public interface ExitListener{
		void onExit();
	}

}
