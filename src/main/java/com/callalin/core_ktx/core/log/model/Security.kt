/*
 * Security log categories, where sub is each constant's name and major comes from majorName().
 */
package com.callalin.core_ktx.core.log.model

enum class Security: NXPLogCategory {
  NGSM,
  NGSX,
  OTP,
  TRUSTED_DEVICE,
  GS_API_KEYS
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
