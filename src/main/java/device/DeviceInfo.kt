package device

/** The device's clock. */
class DeviceInfo private constructor() {
    /** Milliseconds since the epoch. */
    fun timestamp(): Long = System.currentTimeMillis()

    companion object {
        private val instance = DeviceInfo()
        fun current(): DeviceInfo = instance
    }
}
