/*
 * Single patcher log category: sub is PATCHER and major comes from majorName().
 */
package com.callalin.core_ktx.core.log.model

enum class Patcher: NXPLogCategory {
  PATCHER
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
