package com.callalin.core.util;

/**
 * Told when a request is blocked by the web application firewall.
 */
public interface NXPWAFErrorObserver {
    void onWAFError(int errorCode);
}
