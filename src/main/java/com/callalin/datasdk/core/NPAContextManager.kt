package com.callalin.datasdk.core

import android.content.Context

/** Holds the application context given at initialization. */
class NPAContextManager private constructor() {
    lateinit var context: Context

    companion object {
        private val instance = NPAContextManager()

        @JvmStatic
        fun getInstance(): NPAContextManager = instance
    }
}
