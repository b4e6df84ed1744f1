package kr.co.callalin.mdev.android.activity;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Routes activity results to the callback registered for their request code. The host activity
 * forwards its onActivityResult here; a callback is used once and then dropped.
 */
public class NPActivityResultManager {

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final NPActivityResultManager INSTANCE = new NPActivityResultManager();
    private final SparseArray<ActivityResultCallback> callbacks = new SparseArray<>();

    public static NPActivityResultManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /** @return true when a callback took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
        }
        if (callback == null) return false;
        callback.onActivityResult(requestCode, resultCode, data);
        return true;
    }
}
