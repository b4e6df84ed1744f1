package com.callalin.core.android;

import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the process start and stop (ProcessLifecycleOwner ON_START / ON_STOP) to the SDK's
 * observers as onResume and onPause. Observers may be added from any thread.
 */
public class NXPProcessLifecycleCallbackManager {
    private static final NXPProcessLifecycleCallbackManager instance = new NXPProcessLifecycleCallbackManager();

    private final List<NXPProcessLifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private boolean registered;

    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        for (NXPProcessLifecycleObserver observer : observers) {
            if (event == Lifecycle.Event.ON_START) {
                observer.onResume();
            } else if (event == Lifecycle.Event.ON_STOP) {
                observer.onPause();
            }
        }
    };

    public static NXPProcessLifecycleCallbackManager getInstance() {
        return instance;
    }

    public void addProcessLifecycleObserver(NXPProcessLifecycleObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        // The lifecycle only takes observers on the main thread.
        new Handler(Looper.getMainLooper()).post(this::register);
    }

    public void removeProcessLifecycleObserver(NXPProcessLifecycleObserver observer) {
        observers.remove(observer);
    }

    private void register() {
        if (!registered) {
            registered = true;
            ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        }
    }
}
