/*
 * Masks personal data in arbitrary values by walking strings, data classes, Bundles, lists and
 * maps recursively, masking emails and hiding values under sensitive map keys. It also runs
 * suspend actions repeatedly on a coroutine scope, and a shared mutex keeps those actions from
 * overlapping.
 */
package com.callalin.core_ktx.core.log.logger

import android.os.Bundle
import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.getMaskedEmail
import kotlin.reflect.KProperty
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal inline fun <reified T : Any> T.asMap(): Map<String, Any?> {
  // Maps each property name to its value, read by a reflective call on this instance.
  val props = this::class.members.filterIsInstance<KProperty<*>>().associateBy { it.name }
  return props.keys.associateWith { props.get(key = it)?.call(this) }
}

internal val mutex = Mutex()

internal fun maskPersonalDataInObject(sourceObjects: Any?): Any? {
  val parameter = sourceObjects ?: return sourceObjects
  if (parameter::class.java.isPrimitive || parameter is Byte || parameter is Short || parameter is Int ||
    parameter is Long || parameter is Float || parameter is Double || parameter is Char || parameter is Boolean) {
    return parameter
  }
  if (parameter is Void) {
    return parameter
  }

  if (parameter is String) {
    return if (parameter.containsEmail()) {
      parameter.getMaskedEmail()
    } else {
      parameter
    }
  }
  // A data class is flattened into a name-to-value map, so its property names are checked against
  // the sensitive keys too.
  if(parameter::class.isData) {
    return maskPersonalDataInObject(parameter.asMap())
  }

  if (parameter is Bundle) {
    // Null Bundle values become the string "null" before the entries are masked as a map.
    val map = parameter.keySet().associateWith { key -> parameter.get(key)?: "null" }
    return maskPersonalDataInObject(map)
  }

  if (parameter is List<*>) {
    return parameter.map {
      maskPersonalDataInObject(it)
    }
  }

  if (parameter is Map<*, *>) {
    val specificKeys = arrayOf(
      "pw",
      "password",
      "pass_word",
      "passwd",
      "token",
      "thirdPartyToken",
      "accessToken",
      "key_accessToken",
      "nptoken",
      "access_Token",
      "PhoneNumber",
      "Phone_Number"
    )
    // Null keys are dropped; values under sensitive keys are replaced with "hidden".
    val maskedMap = LinkedHashMap<Any, Any>()
    for (key in parameter.keys) {
      if (key == null) {
        continue
      }
      // Matching ignores case, so "PASSWORD" or "accesstoken" is hidden. Only String keys are
      // compared.
      if (key is String && specificKeys.any { specificKey -> key.equals(specificKey, true) }) {
        maskedMap[key] = "hidden"
        continue
      }
      // The map cannot hold null values, so a null result is stored as "null".
      maskedMap[key] = maskPersonalDataInObject(parameter[key]) ?: "null"
    }
    return maskedMap
  }


  // Any other object, such as a Set or an array, is reduced to its toString() output without being
  // inspected.
  return parameter.toString()
}

fun scheduleCoroutineAtFixedRate(
  scope: CoroutineScope,
  period: Duration,
  initialDelay: Duration = Duration.ZERO,
  action: RunnableCoroutine
) {
  scope.launch {
    delay(initialDelay)
    // A zero period runs the action only once.
    do {
      // Each tick launches a child coroutine, so the period counts from one launch to the next,
      // not from when an action finishes.
      launch {
        // The same mutex serves every schedule, so a slow action delays later runs and the actions
        // of other schedules.
        mutex.withLock {
          action.run()
        }
      }
      delay(period)
    } while (period != Duration.ZERO)
  }
}

private fun <K, V> HashMap<K, V>.toJsonString(): String {
  val json = JSONObject(this)
  return json.toString()
}
