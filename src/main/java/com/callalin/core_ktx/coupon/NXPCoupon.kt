package com.callalin.core_ktx.coupon

import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.coupon.NXPCouponRequestManager
import com.callalin.core_ktx.core.networking.rpcs.coupon.request.NXPRedeemCouponRequest
import com.callalin.core_ktx.core.networking.rpcs.coupon.response.NXPRedeemCouponResponse
import kotlinx.coroutines.suspendCancellableCoroutine

internal class NXPCoupon() {
    /**
     * @param orderId 모바일인게임 결제시 서버응답으로 받아온 orderId 값을 설정하는데 사용합니다.
     * @param pin 모바일인게임 결제시 서버응답으로 받아온 바코드 값을 설정하는데 사용합니다.
     * @param gcName Marketing Key. GC Name (게임사)
     * @param worldName Marketing Key. 월드명 (서버명)
     * @param gcLevel Marketing Key. 유저 레벨
     * @param gcClass Marketing Key. 직업
     * @param realmId 월드 id
     */
    suspend fun redeemCoupon(
        orderId: String,
        pin: String,
        gcName: String,
        worldName: String,
        gcLevel: Int?,
        gcClass: String,
        realmId: String
    ): Result<NXPRedeemCouponResponse> {
        // The caller stays suspended until one of the callbacks resumes it. Network errors come
        // back as Result.failure instead of being thrown.
        return suspendCancellableCoroutine { cont ->

            val request = NXPRedeemCouponRequest(
                orderId,
                pin,
                gcName,
                worldName,
                gcLevel,
                gcClass,
                realmId
            )

            // A new request manager is created for each redemption. None is shared between calls.
            val coupon = NXPCouponRequestManager()
            coupon.enqueue(request, NXPRedeemCouponResponse::class.java,
                object : NXPNetworkCallback<NXPRedeemCouponResponse> {
                    override fun onSuccess(response: NXPRedeemCouponResponse) {
                        cont.safeResume(Result.success(response))
                    }

                    override fun onFailure(nxpError: NXPError) {
                        // NXPError is passed to Result.failure, so it must be a Throwable; callers
                        // can read it with exceptionOrNull().
                        cont.safeResume(Result.failure(nxpError))
                    }
                })
        }
    }
}
