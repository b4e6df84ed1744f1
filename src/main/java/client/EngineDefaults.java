/*
 * Keeps an attribute key named "EngineCapabilities", exposed through getLogger, and a one-element
 * set holding the default capability.
 */
package client;

import attributes.AttributeKey;
import capabilities.Capabilities;
import collections.Sets;

import java.util.Set;

public abstract class EngineDefaults {
    private static final AttributeKey logger = new AttributeKey("EngineCapabilities");
    private static final Set capabilities = Sets.setOf(Capabilities.DEFAULT_CAPABILITY);

    public static final AttributeKey getLogger() {
        return logger;
    }
}
