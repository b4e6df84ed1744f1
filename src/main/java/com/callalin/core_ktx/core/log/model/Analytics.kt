/*
 * Analytics log categories whose sub value is each constant's own name.
 */
package com.callalin.core_ktx.core.log.model

enum class Analytics: NXPLogCategory {
  NXLOG,
  EVENT_KEYS,
  CRASHLYTICS
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
