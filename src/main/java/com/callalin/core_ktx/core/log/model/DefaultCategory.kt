/*
 * Fallback categories that set major and sub per constant.
 */
package com.callalin.core_ktx.core.log.model

/**
 * 기본 로그 카테고리.
 */
enum class DefaultCategory: NXPLogCategory {
  NONE {
    override val major: String = ""
    override val sub: String = ""
  },
  /**
   * COMMON reports its own name as major, with an empty sub.
   */
  COMMON {
    override val major: String = name
    override val sub: String = ""
  };

  override val major: String get() = majorName()
  override val sub: String get() = subName()
}
