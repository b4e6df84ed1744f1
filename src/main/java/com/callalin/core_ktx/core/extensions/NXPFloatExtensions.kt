@file:JvmName("NXPFloatExtensions")

package com.callalin.core_ktx.core.extensions

import android.content.res.Resources

/** Density-independent pixels to pixels on the device's display. */
fun Float.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density
