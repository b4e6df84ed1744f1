// Stand-in for Material's progress indicators (material 1.3+, whose resources Debian's aapt rejects):
// a ProgressBar with the members the user-test SDK calls; show/hide toggle visibility.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public abstract class BaseProgressIndicator extends ProgressBar {
    public static final int SHOW_NONE = 0;
    public static final int SHOW_OUTWARD = 1;
    public static final int SHOW_INWARD = 2;

    private int showAnimationBehavior = SHOW_NONE;

    protected BaseProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void setShowAnimationBehavior(int behavior) {
        showAnimationBehavior = behavior;
    }

    public int getShowAnimationBehavior() {
        return showAnimationBehavior;
    }
}
