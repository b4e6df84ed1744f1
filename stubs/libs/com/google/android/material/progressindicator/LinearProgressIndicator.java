/*
 * Stand-in for a class of Material Components 1.3+ (com.google.android.material.progressindicator). The build
 * uses material 1.2.1, the newest whose resources Debian's aapt reads, and 1.2.1 has no progress indicators.
 * Called members only, written from this project's callers, on the framework ProgressBar.
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;

public class LinearProgressIndicator extends BaseProgressIndicator {
    public LinearProgressIndicator(Context context) {
        this(context, null);
    }

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
