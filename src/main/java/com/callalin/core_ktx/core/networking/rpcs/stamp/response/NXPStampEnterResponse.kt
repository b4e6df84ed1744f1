package com.callalin.core_ktx.core.networking.rpcs.stamp.response

class NXPStampEnterResponse : NXPStampResponseBase()
