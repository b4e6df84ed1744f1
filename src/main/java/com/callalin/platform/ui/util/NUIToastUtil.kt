package com.callalin.platform.ui.util

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 토스트 메시지를 순차적으로 표시하기 위한 유틸리티 클래스입니다.
 */
object NUIToastUtil {

    private const val SHORT_DELAY = 2600
    private const val LONG_DELAY = 4100

    /**
     * Shared lock that queues toasts. Each show call holds it until its toast is expected to be
     * gone, so a later request waits for the earlier one.
     */
    val mutex = Mutex()


    /**
     * [Toast.LENGTH_SHORT]로 토스트를 표시합니다. 여러 토스트가 연속으로 요청되는 경우 순차적으로 표시되도록 합니다.
     */
    fun show(context: Context, message: CharSequence) {
        show(context, message, Toast.LENGTH_SHORT)
    }

    fun show(context: Context, message: CharSequence, duration: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            mutex.withLock {
                Toast.makeText(context.applicationContext, message, duration).show()

                // The wait stays inside the lock, so the next toast starts only after this one.
                // LENGTH_LONG waits 4100 ms; any other duration waits 2600 ms.
                withContext(Dispatchers.IO) {
                    // delay를 사용하면 안드로이드 시스템의 애니메이션 구현과 완벽하게 동기화 할 수는 없지만 순차적으로 표시하는 용도로 표시하는 목적에는 충분합니다.
                    delay(if (duration == Toast.LENGTH_LONG) LONG_DELAY.toLong() else SHORT_DELAY.toLong())
                }
            }
        }
    }
}
