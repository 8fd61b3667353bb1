/*
 * Binds About's title, back button and version views from the given root view. Back-button clicks
 * go through a `DebouncingOnClickListener` to `About.back`.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class About_ViewBinding implements Unbinder {
    private View btnLeftView;

    public About_ViewBinding(final About target, View source) {
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'",
                TextView.class);
        // One lookup serves both the field and the click method, so the view is found once and
        // then cast.
        View view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view,
                R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        btnLeftView = view;
        btnLeftView.setOnClickListener(new DebouncingOnClickListener()

        {
            @Override
            public void doClick(View p0) {
                target.back();

            }
        });

        target.mVersion = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'mVersion'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // Only the click listener and its view reference are released; the target's fields keep
        // their views.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
    }
}
