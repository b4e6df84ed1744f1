/*
 * Single community log category: sub is COMMUNITY and major comes from majorName().
 */
package com.callalin.core_ktx.core.log.model

enum class Community: NXPLogCategory {
  COMMUNITY
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
