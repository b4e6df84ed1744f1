/*
 * Single OBD log category whose sub equals the constant name OBD.
 */
package com.callalin.core_ktx.core.log.model

enum class OBD: NXPLogCategory {
  OBD
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
