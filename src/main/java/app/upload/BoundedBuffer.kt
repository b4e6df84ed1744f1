package app.upload

/** Keeps the newest [capacity] items; each item pushed out is handed to [onRemove]. */
class BoundedBuffer<T>(private val capacity: Int, private val onRemove: (T) -> Unit) {
    private val list = ArrayDeque<T>()

    val items: List<T> get() = synchronized(list) { list.toList() }

    fun add(item: T) {
        val removed = synchronized(list) {
            list.addLast(item)
            (0 until list.size - capacity).map { list.removeFirst() }
        }
        removed.forEach(onRemove)
    }
}
