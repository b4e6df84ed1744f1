/*
 * Localization log categories for country and locale, with sub set to the constant name.
 */
package com.callalin.core_ktx.core.log.model

enum class Localization: NXPLogCategory {
  COUNTRY,
  LOCALE
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
