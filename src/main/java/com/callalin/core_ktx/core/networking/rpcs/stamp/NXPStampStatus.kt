package com.callalin.core_ktx.core.networking.rpcs.stamp

/**
 * Where a purchase stamp stands on the stamp server.
 */
enum class NXPStampStatus {
    Issued,
    Purchased,
    Finished,
    Refund,
    Canceled
}
