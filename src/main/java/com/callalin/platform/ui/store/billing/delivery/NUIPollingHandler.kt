package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase
import com.callalin.platform.ui.store.NUIStoreErrors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 폴링을 담당하는 핸들러 클래스입니다.
 *
 * @param T 폴링 응답 타입. [NXPStampResponseBase]를 상속받아야 합니다.
 * @property requestFetcher 실제 네트워크 요청을 수행하는 fetcher
 * @property receiver 폴링 결과를 수신하는 receiver
 * @param frequencyTimeSecs 폴링 주기 (초 단위)
 * @property retryCount 최대 재시도 횟수. 0이면 단건 폴링, 1 이상이면 재시도 폴링
 */
internal class NUIPollingHandler<T : NXPStampResponseBase>(
    private val requestFetcher: NUIPollingRequestFetcher<T>,
    private val receiver: NUIPollingReceiver<T>,
    frequencyTimeSecs: Long = 3L,
    private val retryCount: Int = 0
) {

    /**
     * The default of 3 seconds becomes 3000 ms.
     */
    private val pollingFrequencyTimeMs: Long = frequencyTimeSecs * 1000
    private var pollingJob: Job? = null

    /**
     * A negative retryCount is also false, so start() runs a single poll.
     */
    val isRetryTask: Boolean = retryCount > 0

    private fun dispatchReceiverResult(result: Result<T>) {
        receiver.onReceiveEvent(result)
    }

    /**
     * 정해진 횟수만큼 주기적으로 폴링을 수행합니다.
     * 성공하면 그 결과를 전달하고 종료하며, 실패하면 대기한 뒤 다시 시도합니다.
     * retryCount 횟수를 모두 실패로 소진하면 재시도 초과 에러를 전달하고 종료됩니다.
     */
    suspend fun poll() {
        repeat(retryCount) {
            val result = withContext(Dispatchers.IO) { requestFetcher.fetch() }

            dispatchReceiverResult(result)

            if (result.isSuccess) {
                return
            }
            delay(pollingFrequencyTimeMs)
        }
        dispatchReceiverResult(Result.failure(NUIStoreErrors.exceedRetryError()))
    }

    /**
     * 폴링을 1회만 수행합니다.
     * 성공/실패 여부와 무관하게 결과를 전달합니다.
     */
    suspend fun singlePoll() {
        val result = withContext(Dispatchers.IO) { requestFetcher.fetch() }
        dispatchReceiverResult(result)
    }

    /**
     * 폴링을 시작합니다.
     * retryCount > 0 이면 [poll]을, retryCount == 0 이면 [singlePoll]을 실행합니다.
     *
     * @param delayMillis 폴링 시작 전 대기 시간 (밀리초)
     */
    fun start(delayMillis: Long = 0) {
        pollingJob = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            if (isRetryTask) poll() else singlePoll()
        }
    }

    /**
     * 실행 중인 폴링 작업을 취소합니다.
     */
    fun stop() {
        // Cancellation takes effect at a suspension point (delay or the IO switch), so a fetch
        // already underway may still finish.
        pollingJob?.cancel()
        pollingJob = null
    }
}
