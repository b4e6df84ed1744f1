/*
 * Adapts a KGResultCallback<Void> to NXPKakao.dispatchResult, forwarding each KGResult with the
 * NPAuthListener fixed at construction.
 */
package com.callalin.platform.ui.auth.provider.kakao;

import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;

import kr.co.callalin.android.sns.NPAuthListener;

public final class KakaoAuthResultCallback implements KGResultCallback<Void> {
    public final NXPKakao owner;
    public final NPAuthListener listener;

    public KakaoAuthResultCallback(NXPKakao owner, NPAuthListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onResult(KGResult<Void> result) {
        owner.dispatchResult(result, listener);
    }
}
