package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampCheckCountryResponse : NXPStampResponseBase() {
    @SerializedName("available") var available: Boolean = false
}
