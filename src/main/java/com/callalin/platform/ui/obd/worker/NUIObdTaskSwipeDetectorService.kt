package com.callalin.platform.ui.obd.worker

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.obd.NUIObd

/**
 * 사용자가 앱을 스와이프하여 태스크를 종료했을 때 호출되는 서비스입니다.
 * 이 서비스는 태스크 종료 시 OBD 다운로드 작업을 정리합니다.
 */
internal class NUIObdTaskSwipeDetectorService : Service() {

    /**
     * 서비스가 바인딩될 때 호출됩니다.
     * 이 서비스는 바인딩을 지원하지 않으므로 null을 반환합니다.
     *
     * @param intent 바인딩에 사용할 Intent
     * @return 항상 null을 반환
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * 사용자가 태스크를 스와이프하여 종료했을 때 호출됩니다.
     * 태스크 제거 감지와 함께 OBD 다운로드 작업을 취소하고 서비스를 종료합니다.
     *
     * @param rootIntent 제거된 태스크의 루트 인텐트
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        // Android calls this for a running service when the user swipes the app's task away.
        super.onTaskRemoved(rootIntent)
        ToyLog.dd("[SwipeDetector] Task removed, initiating cleanup and stopping download.")

        // 태스크 삭제에 진입하는 경우 다운로드 중인 업무를 즉시 종료
        NUIObd.workerCancel(applicationContext)
        // Nothing remains for this service to do after cleanup.
        stopSelf()
    }
}
