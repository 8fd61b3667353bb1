package com.dravivia.onlinehelp.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells an activity when the soft keyboard opens or closes, with its height in px, by watching how
 * much of the window the keyboard covers after each layout. The chat screens register their
 * listener under three names.
 */
public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public interface KeyboardCallback extends OnKeyboardListener {
    }

    private final View root;
    private final Rect visible = new Rect();
    private OnKeyboardListener listener;
    private int keyboardHeight;

    public KeyboardHeightWatcher(Activity activity) {
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    public void setKeyboardCallback(OnKeyboardListener listener) {
        setOnKeyboardListener(listener);
    }

    public void setCallback(OnKeyboardListener listener) {
        setOnKeyboardListener(listener);
    }

    @Override
    public void onGlobalLayout() {
        root.getWindowVisibleDisplayFrame(visible);
        int covered = root.getHeight() - visible.bottom;
        // A navigation bar covers less than a fifth of the window; a keyboard covers more.
        int height = covered > root.getHeight() / 5 ? covered : 0;
        if (height == keyboardHeight) {
            return;
        }
        int previous = keyboardHeight;
        keyboardHeight = height;
        if (listener == null) {
            return;
        }
        if (height > 0) {
            listener.onKeyboardShown(height);
        } else {
            listener.onKeyboardHidden(previous);
        }
    }
}
