package com.callalin.platform.ui.util

/**
 * 사용자 인터페이스 스타일을 정의합니다.
 */
enum class NUIUserInterfaceStyle {
    /**
     * 시스템의 세팅을 따릅니다.
     */
    SYSTEM,

    /**
     * 항상 라이트 모드를 사용합니다.
     */
    LIGHT,

    /**
     * 항상 다크 모드를 사용합니다.
     */
    DARK;

    fun toInt(): Int {
        return when (this) {
            SYSTEM -> 0
            LIGHT -> 1
            DARK -> 2
        }
    }

    companion object {
        /**
         * Reverses toInt. Any unknown number falls back to LIGHT, not SYSTEM: valueOf(5) returns
         * LIGHT. This overload takes an Int and sits beside the enum's built-in valueOf(String).
         */
        fun valueOf(n: Int): NUIUserInterfaceStyle {
            return when (n) {
                0 -> SYSTEM
                1 -> LIGHT
                2 -> DARK
                else -> LIGHT
            }
        }
    }
}
