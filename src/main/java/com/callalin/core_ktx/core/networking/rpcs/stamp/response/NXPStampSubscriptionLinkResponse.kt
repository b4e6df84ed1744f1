package com.callalin.core_ktx.core.networking.rpcs.stamp.response

class NXPStampSubscriptionLinkResponse : NXPStampResponseBase()
