/*
 * Holds a proxy that nothing here assigns and a retry limit that starts at 4.
 */
package client;

import java.net.Proxy;

public abstract class ClientProxySettings {
    private Proxy proxy;
    private int maxRetries = 4;

    public final Proxy getProxy() {
        return this.proxy;
    }

    public final int getMaxRetries() {
        return this.maxRetries;
    }

}
