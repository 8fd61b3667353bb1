// Stand-in for SpinKitView of the Android-SpinKit library (com.github.ybq.android.spinkit), which
// no registry serves: a plain indeterminate progress spinner in place of its animated styles.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
