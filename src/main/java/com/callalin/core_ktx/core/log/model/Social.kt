/*
 * Social platform log categories, one constant per platform, with sub equal to the name.
 */
package com.callalin.core_ktx.core.log.model

enum class Social: NXPLogCategory {
  GAME_CENTER,
  TWITTER,
  FACEBOOK,
  KAKAO
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
