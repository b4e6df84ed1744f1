package com.callalin.core.android;

import android.app.Application;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers the SDK's activity lifecycle callbacks on the host's Application, keeping those
 * added before the Application is known until it is.
 */
public class NXPActivityLifecycleCallbackManager {
    private static final NXPActivityLifecycleCallbackManager instance = new NXPActivityLifecycleCallbackManager();

    private final List<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private volatile Application application;

    public static NXPActivityLifecycleCallbackManager getInstance() {
        return instance;
    }

    public synchronized void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
        Application app = application;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(callback);
        }
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
        Application app = application;
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    synchronized void attach(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            app.registerActivityLifecycleCallbacks(callback);
        }
    }
}
