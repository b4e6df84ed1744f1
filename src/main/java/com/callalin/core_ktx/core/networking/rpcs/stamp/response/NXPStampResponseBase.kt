package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Base of stamp-server responses.
 */
abstract class NXPStampResponseBase : NXPResponse
