package com.callalin.platform.ui.community

fun MutableList<Pair<String, String>>.firstOrRandomExceptUsed(
    boardId: String,
): Pair<String, String> {
    // Reuse this board's color, else claim the first unclaimed slot, else pick any.
    return this.firstOrNull { it.first == boardId }
        ?: this
            .indexOfFirst { it.first.isEmpty() }
            .takeIf { it != -1 }
            ?.let {
                val color = Pair(boardId, this[it].second)
                this[it] = color
                color
            }
        ?: this.random()
}
