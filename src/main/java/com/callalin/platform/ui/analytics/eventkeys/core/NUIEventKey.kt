package com.callalin.platform.ui.analytics.eventkeys.core

import android.content.Context
import android.content.Intent

/**
 * EventKeys 마케팅 분석 플랫폼을 위한 공통 인터페이스 입니다.
 * */
interface NUIEventKey {

    /**
     * 딥링크로 전달된 데이터를 처리합니다.
     * */
    fun deepLink(applicationContext: Context, intent: Intent?) {}

    /**
     * 분석 플랫폼을 초기화합니다.
     * */
    fun initializeEventKeys(applicationContext: Context) {}

    /**
     * 디버그 모드 사용 여부를 설정합니다.
     * */
    fun setDebugMode(applicationContext: Context, debugMode: Boolean) {}

    /**
     * 분석에 사용할 유저 아이디를 설정합니다.
     * */
    fun setUserID(applicationContext: Context, userID: String) {}

    /**
     * 특정 동작이 이루어졌을 때 분석을 위해 데이터를 전달합니다.
     *
     * @param applicationContext application의 현재 context 입니다
     * @param eventTitle 분석 동작의 plan title 입니다
     * @param parameters 전달이 필요한 추가적인 데이터입니다
     * */
    fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>)

    /**
     * 구매 동작이 이루어졌을 때 분석을 위해 데이터를 전달합니다.
     *
     * @param applicationContext application의 현재 context 입니다
     * @param eventKey 구매 이벤트 키 입니다
     * @param parameters 결제에 필요한 추가적인 데이터입니다
     * */
    fun trackingPurchase(
        applicationContext: Context,
        eventKey: String,
        parameters: Map<String, Any>
    )
}
