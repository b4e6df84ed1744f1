/*
 * Policy log categories, where TERMS yields the same sub as Authentication.TERMS.
 */
package com.callalin.core_ktx.core.log.model

enum class Policy: NXPLogCategory {
  POLICY,
  TERMS,
  ATT,
  REQUEST_PERMISSION,
  OPEN_API
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
