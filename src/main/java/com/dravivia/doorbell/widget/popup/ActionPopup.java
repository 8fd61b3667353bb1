package com.dravivia.doorbell.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of actions shown just above a chat message: a tap on one closes the row and reports the
 * action's index. The row lines up with the message's left edge for messages from others and
 * with its right edge for one's own. The chat list and the help dialogue call it under two sets
 * of names.
 */
public class ActionPopup {

    /**
     * Each caller implements one name of each pair; the other name hands on to it.
     */
    public interface ActionPopupListener {
        default void onItemClick(View view, int position, int index) {
            onPopupItemClick(view, position, index);
        }

        default boolean onItemLongClick(View anchor, View item, int position) {
            return shouldShowPopup(anchor, item, position);
        }

        default void onPopupItemClick(View view, int position, int index) {
            onItemClick(view, position, index);
        }

        default boolean shouldShowPopup(View anchor, View item, int position) {
            return onItemLongClick(anchor, item, position);
        }
    }

    private final Context context;
    private PopupWindow popupWindow;

    public ActionPopup(Context context) {
        this.context = context;
    }

    public void show(View anchor, int position, float offsetX, float offsetY, ArrayList<String> items,
            boolean isFriend, ActionPopupListener listener) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(6 * density);
        row.setBackground(background);
        popupWindow = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            item.setPadding((int) (14 * density), (int) (8 * density), (int) (14 * density), (int) (8 * density));
            final int index = i;
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                listener.onItemClick(anchor, position, index);
            });
            item.setOnLongClickListener(v -> listener.onItemLongClick(anchor, v, position));
            row.addView(item);
        }
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = isFriend ? 0 : anchor.getWidth() - row.getMeasuredWidth();
        popupWindow.showAsDropDown(anchor, x + (int) offsetX, (int) offsetY - anchor.getHeight() - row.getMeasuredHeight());
    }

    public void showPopup(View anchor, int position, float offsetX, float offsetY, ArrayList<String> items,
            boolean isFriend, ActionPopupListener listener) {
        show(anchor, position, offsetX, offsetY, items, isFriend, listener);
    }
}
