package kr.co.callalin.toy.listener

import com.callalin.core.requestpostman.result.NXToyResult

/** Receives the result of a platform call. */
fun interface NPListener {
    fun onResult(result: NXToyResult)
}
