package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase

/**
 * 폴링 네트워크 요청을 담당하는 fetcher 인터페이스입니다.
 *
 * @param T 응답 타입. [NXPStampResponseBase]를 상속받아야 합니다.
 */
internal interface NUIPollingRequestFetcher<T : NXPStampResponseBase> {
    /**
     * 폴링 네트워크 요청을 실행합니다.
     *
     * @return 성공 시 [T] 타입의 응답, 실패 시 Failure
     */
    suspend fun fetch(): Result<T>
}
