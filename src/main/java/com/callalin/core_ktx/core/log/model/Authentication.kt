/*
 * Authentication log categories, where each constant's sub equals its name and major comes from
 * majorName().
 */
package com.callalin.core_ktx.core.log.model

/**
 * 인증 카테고리
 */
enum class Authentication: NXPLogCategory {
  AUTHENTICATION,
  IN_APP_ACCOUNT,
  /**
   * TERMS gives the same sub string as Policy.TERMS.
   */
  TERMS,
  GUEST_DATA_BACKUP,
  LOGIN_BY_LAST_NEXON_SN,
  SHOW_ACCOUNT_MENU,
  GET_USER_INFO,
  LOGOUT,
  UNREGISTER,
  UNREGISTER_NEXON_MEMBERSHIP,
  VERIFY_REAL_NAME,
  GET_NEXON_SN
  ;

  override val major: String get() = majorName()
  override val sub: String = name
}
