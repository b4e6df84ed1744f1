package kr.co.callalin.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.callalin.core.preference.NXToyCommonPreferenceController;

/**
 * The advertising id. Google Play services' id provider is not on this build, so the id is the
 * one kept in the common preferences (empty when none).
 */
public class NXAdsUtil {
    public interface AdvertisingIdCallback {
        void onResult(String advertisingId);
    }

    private static volatile String cachedAdvertisingId;

    public static String getCachedAdvertisingId() {
        return cachedAdvertisingId;
    }

    /** Caches the id and answers it on the main thread. */
    public static void getAdvertisingIdAfterCaching(Context context, AdvertisingIdCallback callback) {
        String id = NXToyCommonPreferenceController.getInstance().getAdvertisingId();
        cachedAdvertisingId = id == null ? "" : id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(cachedAdvertisingId));
    }
}
