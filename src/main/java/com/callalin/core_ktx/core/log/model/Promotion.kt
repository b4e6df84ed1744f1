/*
 * Promotion log categories; EventBuilder keeps its mixed case, so its sub is EventBuilder, unlike
 * the uppercase others.
 */
package com.callalin.core_ktx.core.log.model

enum class Promotion: NXPLogCategory {
  SHOW_BANNER,
  GET_BANNER,
  ENDING_BANNER,
  CONDITIONAL_BANNER,
  URL_CALL_SETTINGS,
  TODAY,
  EventBuilder,
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
