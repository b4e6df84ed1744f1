/*
 * Declares borrow, recycle and dispose on top of Closeable; DefaultImpls.disposeOf only forwards
 * to dispose.
 */
package pool;

import java.io.Closeable;

public interface Recyclable extends Closeable{

    Object borrow();

    void dispose();

    void recycle(Object instance);

    abstract class DefaultImpls {
        public static void disposeOf(Recyclable $this$disposeOf) {
            $this$disposeOf.dispose();
        }
    }

}
