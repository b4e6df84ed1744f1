package app.keyboard

/** Whether the soft keyboard is shown on the survey screen; question fields drop focus when it hides. */
object KeyboardVisibility {
    private val listeners = LinkedHashMap<Any, (Boolean) -> Unit>()
    var visible = false
        private set

    fun setVisible(value: Boolean) {
        if (value == visible) return
        visible = value
        listeners.values.toList().forEach { it(value) }
    }

    /** One listener per [owner]: binding the same holder again replaces its listener. */
    fun observe(owner: Any, listener: (Boolean) -> Unit) {
        listeners[owner] = listener
    }

    fun release() {
        listeners.clear()
        visible = false
    }
}
