/*
 * Builds a list dialog entirely in code and keeps it in one shared instance, so each show first
 * closes whatever list that instance still has open. show stacks a bold title over a RecyclerView
 * whose SelectItemAdapter gets the items, the checked index and the listener; dismiss closes the
 * dialog and forgets it.
 */
package com.dravivia.onlinehelp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.list.OnItemClickListener;
import app.chat.list.SelectItemAdapter;
import com.ren68.rexing.R;

/**
 * The one pick-one-of-a-list dialog: a title over the choices, the current one checked. A tap on
 * a choice reports its index; the caller closes the dialog.
 */
public class SelectDialog {
    private static SelectDialog instance;
    private Dialog dialog;

    /**
     * Created on first use; synchronized so that callers on different threads get the same
     * instance.
     */
    public static synchronized SelectDialog getInstance() {
        if (instance == null) {
            instance = new SelectDialog();
        }
        return instance;
    }

    public void show(Activity activity, String title, String[] items, int selectedIndex, OnItemClickListener listener) {
        dismiss();
        // 16 dp in pixels, e.g. density 2.0 gives 32 px; the title uses half of that below its
        // text.
        int pad = (int) (activity.getResources().getDisplayMetrics().density * 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        // Fixed ids let other code and tests find the title and the list.
        titleView.setId(R.id.dialog_title);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(pad, pad, pad, pad / 2);
        root.addView(titleView);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new SelectItemAdapter(items, selectedIndex, listener));
        root.addView(list);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so later calls never act on an old dialog.
        dialog = null;
    }
}
