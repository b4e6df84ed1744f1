package com.callalin.platform.ui.legacy.compatible;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Receives a platform result in the older listener form. */
@FunctionalInterface
public interface NUILegacyListener {
    void onResult(NXToyResult result);
}
