package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPHttpMethod

/**
 * 네트워크 통신 모듈
 * 내부 구현 데이터로 구성
 * */
interface NXPRequest {
    /**
     * 현재 요청을 위한 기본 URL값.
     * */
    val baseUrl: String

    /**
     * 서버에서 호출하기 위한 요청 경로.
     * */
    val path: String

    /**
     * 제공하고자 하는 path variable을 (변수명, 값) 쌍의 리스트 형태로 제공
     *
     * 형식: ex) path_variable_1/path_value_1/path_variable_2/path_value_2
     */
    val pathVariable: List<Pair<String, Any>>?


    /**
     * 요청 방식(GET, POST 등 enum 클래스에서 정의된 값)
     *
     * 기본 설정 값은 GET 방식
     * */
    val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    /**
     * 요청의 컨텐츠 형태.
     *
     * 기본 설정값은 "application/json".
     * */
    val contentType: String
        get() = "application/json"

    /**
     * 요청 재시도 카운트.
     *
     * 기본 설정값은 10회.
     * */
    val retryCount: Int
        get() = 10

    /**
     * 기본 요청 헤더 정보.
     * */
    val headers: Map<String, Any>

    /**
    * 추가 헤더 정보
    * */
    val additionalHeaders: Map<String, Any>?

    /**
     * 요청 파라미터.
     * 본문을 허용하는 방식이면 요청 본문으로, 그 외에는 쿼리 파라미터로 전달.
     *
     * 기본 값은 null
     * */
    val requestValues: Map<String, Any>?
        get() = null
}
