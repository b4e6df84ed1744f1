package com.callalin.platform.ui.auth.account;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.auth.model.NXPAuthError;

/**
 * 계정 관리 UI 인터페이스
 */
@ExcludeFromDocs
public interface NUIAccount {

    /**
     * Reports through the callback: a null error means the account was deleted, and otherwise the
     * error gives the reason.
     */
    void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback);

    /**
     * 계정 삭제 결과에 대한 콜백
     */
    interface AccountDeletionCallback {
        /**
         * 명령을 실행한 후 호출된다.
         * @param error 실행 중에 오류가 발생하면 {@link NXPAuthError}, 성공 시 null
         */
        void onResult(@Nullable NXPAuthError error);

    }
}
