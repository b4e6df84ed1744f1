/*
 * Web view log categories, where sub equals the constant name and major comes from majorName().
 */
package com.callalin.core_ktx.core.log.model

enum class Web: NXPLogCategory {
  WEB_VIEW,
  IN_APP_WEB_VIEW
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
