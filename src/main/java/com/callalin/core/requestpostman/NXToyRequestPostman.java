package com.callalin.core.requestpostman;

import com.callalin.core.util.NXPWAFErrorObserver;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's request layer. Here only its WAF-error observers (told when the web application
 * firewall blocks a request).
 */
public class NXToyRequestPostman {
    private static final NXToyRequestPostman instance = new NXToyRequestPostman();

    private final List<NXPWAFErrorObserver> wafErrorObservers = new CopyOnWriteArrayList<>();

    public static NXToyRequestPostman getInstance() {
        return instance;
    }

    public void addWafErrorObserver(NXPWAFErrorObserver observer) {
        if (!wafErrorObservers.contains(observer)) {
            wafErrorObservers.add(observer);
        }
    }

    /** Tells the observers that a request was blocked with this error code. */
    public void notifyWafError(int errorCode) {
        for (NXPWAFErrorObserver observer : wafErrorObservers) {
            observer.onWAFError(errorCode);
        }
    }
}
