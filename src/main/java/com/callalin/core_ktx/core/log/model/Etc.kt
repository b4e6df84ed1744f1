/*
 * Miscellaneous log categories, where sub is each constant's name and major comes from
 * majorName().
 */
package com.callalin.core_ktx.core.log.model

enum class Etc: NXPLogCategory {
  IS_HPE_EMULATOR,
  IOS_COMPATIBILITY_MODE
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
