/*
 * Lists type-6 threads with DiffUtil, binding each to a thread row together with a label color
 * pair. resetThreads submits at most the first four threads from the view model. Each row's color
 * comes from subBannerLabelColorInfos when its board matches; otherwise it comes from the view
 * model's randomLabelColor pool through firstOrRandomExceptUsed, which may claim a free entry for
 * that board.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityThread

internal class NUICommunityHomeType6ThreadAdapter(
    val context: Context,
    val viewModel: NUICommunityHomeType6ViewModel,
    val listener: (NUICommunityThread) -> Unit
) : ListAdapter<NUICommunityThread, NUICommunityHomeType6ThreadAdapter.VH>(DiffCallback) {

    /**
     * Must be assigned before the first bind, or onBindViewHolder throws on this lateinit.
     */
    internal lateinit var subBannerLabelColorInfos: List<Pair<String, String>>

    class VH(val row: NUICommunityHomeType6ThreadRow) : RecyclerView.ViewHolder(row)

    object DiffCallback : DiffUtil.ItemCallback<NUICommunityThread>() {
        override fun areItemsTheSame(
            oldItem: NUICommunityThread,
            newItem: NUICommunityThread
        ): Boolean {
            // Identity is the thread and board id together; other changes are caught by equals in
            // areContentsTheSame.
            return oldItem.threadId == newItem.threadId && oldItem.boardId == newItem.boardId
        }

        override fun areContentsTheSame(
            oldItem: NUICommunityThread,
            newItem: NUICommunityThread
        ): Boolean =
            oldItem == newItem
    }

    /**
     * Returns how many threads were submitted, 0 to 4; the list diff finishes after this returns.
     */
    fun resetThreads(): Int {
        viewModel.threads.take(4).let {
            submitList(it)
            return it.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v =
            LayoutInflater.from(context).inflate(R.layout.nui_community_home_type6_thread, parent, false)
                    as NUICommunityHomeType6ThreadRow
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        val boardId = item.boardId.toString()

        val color0 = subBannerLabelColorInfos
            .find { it.first == boardId }

        val labelColor = if (color0 == null) {
            viewModel.randomLabelColor.firstOrRandomExceptUsed(boardId)
        } else {
            color0
        }

        // The flag tells the row whether the color came from the pool rather than a sub-banner
        // match.
        holder.row.bind(item, labelColor, viewModel.subBannerTitle, color0 == null, listener)
    }

}

/**
 * Reuses the pair keyed by boardId, else claims the first empty-keyed pair by rewriting its key
 * and keeping its color, else returns a random pair without storing it. With [("", c1), ("", c2)],
 * board "7" claims c1 and gets it again later, "9" claims c2, and "3" gets either at random. An
 * empty list makes random() throw.
 */
fun MutableList<Pair<String, String>>.firstOrRandomExceptUsed(
    boardId: String,
): Pair<String, String> {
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
