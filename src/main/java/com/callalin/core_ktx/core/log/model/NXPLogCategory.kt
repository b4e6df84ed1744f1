/*
 * Contract for log categories, where major and sub default to majorName() and subName().
 */
package com.callalin.core_ktx.core.log.model

/**
 * 로그 카테고리 인터페이스
 */
interface NXPLogCategory {
  val major: String get() = this.majorName()
  val sub: String get() = this.subName()
}
