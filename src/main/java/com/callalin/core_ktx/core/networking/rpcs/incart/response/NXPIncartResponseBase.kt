/*
 * Common parent with no members that marks in-cart reply types as NXPResponse.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

abstract class NXPIncartResponseBase : NXPResponse
