/*
 * Shares one BoundedPool built with 128, whose new instances are freshly allocated byte arrays.
 */
package pool;

public abstract class BufferPools {
    // Pool of 4096-byte buffers.
    private static final Recyclable bufferPool = new BoundedPool(128){

        @Override
        protected byte[] produceInstance() {
            return new byte[4096];
        }
    };

    public static final Recyclable getBufferPool() {
        return bufferPool;
    }

}
