// Stand-in for Material's CircularProgressIndicator (see BaseProgressIndicator): a spinner.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;

public class CircularProgressIndicator extends BaseProgressIndicator {
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
    }
}
