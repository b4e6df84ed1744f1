/*
 * Operations log categories, where sub is stored from the constant name and major is recomputed on
 * each read.
 */
package com.callalin.core_ktx.core.log.model

enum class Operate: NXPLogCategory {
  CUSTOMER_CENTER,
  FAQ,
  NOTICE,
  BATCH_NOTICE,
  USER_CONSENT_POPUP,
  BASE_PLATE
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
