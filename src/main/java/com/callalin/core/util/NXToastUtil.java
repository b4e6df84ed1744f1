package com.callalin.core.util;

import android.content.Context;
import android.widget.Toast;

public final class NXToastUtil {
    private NXToastUtil() {
    }

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /** Shows message for duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void show(Context context, String message, int duration) {
        if (context != null && message != null) {
            Toast.makeText(context, message, duration).show();
        }
    }
}
