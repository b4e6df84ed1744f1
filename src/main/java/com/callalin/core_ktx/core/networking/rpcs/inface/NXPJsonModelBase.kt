package com.callalin.core_ktx.core.networking.rpcs.inface

/**
 * Base of the models an NXPJsonDeserializeRule parses into.
 */
open class NXPJsonModelBase
