/*
 * Closes a k0_2 value without letting errors escape. closeQuietly hands the value to
 * closeResource, which tries the p1_2 type first, then Closeable, and does nothing for any other
 * type.
 */
package client;

import java.io.Closeable;

import kotlinx.coroutines.k0_2;
import kotlinx.coroutines.p1_2;

public abstract class ResourceCloser {

    private static final void closeResource(k0_2 $this$closeResource) {
        try {
            // A value that is both types is closed once, through p1_2.
            if ($this$closeResource instanceof p1_2) {
                ((p1_2)$this$closeResource).close();
            } else if ($this$closeResource instanceof Closeable) {
                ((Closeable)$this$closeResource).close();
            }
        }
        catch (Throwable throwable) {
            // Closing is best effort; failures are ignored.
        }
    }

    public static final void closeQuietly(k0_2 $this$closeQuietly) {
        ResourceCloser.closeResource($this$closeQuietly);
    }
}
