package com.callalin.core.android;

import android.app.Application;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the SDK parts that wait for the host's Application when it is known. A callback added
 * after that is called at once.
 */
public class NXPApplicationLifeCycleManager {
    public interface ApplicationLifecycleCallbacks {
        void onCreate(Application application);
    }

    private static final NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();

    private final List<ApplicationLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private volatile Application application;

    public static NXPApplicationLifeCycleManager getInstance() {
        return instance;
    }

    public synchronized void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        callbacks.add(callback);
        Application app = application;
        if (app != null) {
            callback.onCreate(app);
        }
    }

    public void removeApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    synchronized void onApplicationCreated(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        NXPActivityLifecycleCallbackManager.getInstance().attach(app);
        for (ApplicationLifecycleCallbacks callback : callbacks) {
            callback.onCreate(app);
        }
    }
}
