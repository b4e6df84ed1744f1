/*
 * Stand-in for a class of Material Components 1.3+ (com.google.android.material.progressindicator). The build
 * uses material 1.2.1, the newest whose resources Debian's aapt reads, and 1.2.1 has no progress indicators.
 * Called members only, written from this project's callers, on the framework ProgressBar.
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public abstract class BaseProgressIndicator extends ProgressBar {
    public static final int SHOW_NONE = 0;
    public static final int SHOW_INWARD = 2;

    private int showAnimationBehavior = SHOW_NONE;

    protected BaseProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowAnimationBehavior(int behavior) {
        showAnimationBehavior = behavior;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }
}
