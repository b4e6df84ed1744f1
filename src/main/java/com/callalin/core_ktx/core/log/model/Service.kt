/*
 * Service log categories covering initialization and game info, with sub equal to the constant
 * name.
 */
package com.callalin.core_ktx.core.log.model

enum class Service: NXPLogCategory {
  INITIALIZE,
  NPOPTION,
  GAME_INFO,
  GAME_META_FOR_KAKAO
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
