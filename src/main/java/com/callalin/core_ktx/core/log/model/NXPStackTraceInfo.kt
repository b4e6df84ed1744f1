package com.callalin.core_ktx.core.log.model

/**
 * 스택 트레이스 정보에 대한 데이터 클래스
 *
 * @property className 클래스 이름
 * @property methodName 메소드 이름
 * @property lineNumber 라인 번호
 */
data class NXPStackTraceInfo(
    val className : String = "",
    val methodName : String = "",
    val lineNumber : String = ""
) {
  /**
   * Fields are space separated inside brackets, e.g. "[Foo run 42]".
   */
  override fun toString(): String {
    return "[$className $methodName $lineNumber]"
  }
}
