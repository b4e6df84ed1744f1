package com.callalin.platform.ui.policy.nexonopenapi.model

/** Whether the user lets the open API use their data; null when the server gave no state. */
data class NUINexonOpenApiEnable(val state: Boolean?)
