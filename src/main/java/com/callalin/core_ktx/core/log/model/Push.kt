/*
 * Push notification log categories, with each sub matching the constant name.
 */
package com.callalin.core_ktx.core.log.model

enum class Push: NXPLogCategory {
  PUSH,
  RICH_PUSH,
  LOCAL_PUSH,
  ACTIVITY_DETECTION_PUSH
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
