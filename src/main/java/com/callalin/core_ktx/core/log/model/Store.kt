/*
 * Store log categories, where sub is stored from each constant's name while major is recomputed on
 * every read.
 */
package com.callalin.core_ktx.core.log.model

enum class Store: NXPLogCategory {
  CORE,
  VENDOR,
  STAMP,
  BILLING,
  RESTORE,
  DELIVERY,
  PRE_ORDER,
  PROMOTION,
  SDK
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
