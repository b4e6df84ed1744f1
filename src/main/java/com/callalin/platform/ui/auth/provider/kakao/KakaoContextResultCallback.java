/*
 * Adapts a KGResultCallback<Void> to NXPKakao.dispatchResult, forwarding each KGResult with the
 * Context and NPAuthListener fixed at construction. It differs from KakaoAuthResultCallback only
 * by passing that Context to the owner.
 */
package com.callalin.platform.ui.auth.provider.kakao;

import android.content.Context;

import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;

import kr.co.callalin.android.sns.NPAuthListener;

public final class KakaoContextResultCallback implements KGResultCallback<Void> {

    public final NXPKakao owner;
    public final Context context;
    public final NPAuthListener listener;

    public KakaoContextResultCallback(NXPKakao owner, Context context, NPAuthListener listener) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResult(KGResult<Void> result) {
        owner.dispatchResult(context, result, listener);
    }
}
