package com.callalin.platform.ui.obd.worker

import android.system.ErrnoException
import android.system.OsConstants

/**
 * Follows the cause chain until it is null. Returns true if any ErrnoException in it carries
 * ENOSPC.
 */
internal fun Throwable.isNoSpaceException(): Boolean {
    return ((this is ErrnoException && errno == OsConstants.ENOSPC) || cause?.isNoSpaceException() == true)
}
