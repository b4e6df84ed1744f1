/*
 * Feeds a RecyclerView with the threads of the view model's current page through a data binding
 * layout, and forwards row clicks to the view model.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.databinding.NuiCommunityThreadItemType4LightBinding

internal class NUICommunityThreadListAdapter(
    private val context: Context,
    private val viewModel: NUICommunityHomeType4ViewModel,
) : RecyclerView.Adapter<NUICommunityThreadListAdapter.NUIThreadItemViewHolder>() {

    class NUIThreadItemViewHolder(
        private val binding: NuiCommunityThreadItemType4LightBinding,
        private val viewModel: NUICommunityHomeType4ViewModel,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Registered once per holder, it reads binding.thread at click time, so a recycled
            // holder reports the thread it currently shows.
            binding.root.setOnClickListener {
                binding.thread?.let { viewModel.onThreadClick(it) }
            }
        }

        /**
         * executePendingBindings applies the new values at once rather than on the next frame, so
         * a recycled row does not briefly show the previous thread.
         */
        fun bind(thread: NUICommunityThread) = binding.apply {
            this.thread = thread
            // The author line shows the board title while subBoardThreads is empty and the user's
            // nickname otherwise.
            this.threadAuthor = if (viewModel.subBoardThreads.isEmpty()) {
                thread.boardTitle
            } else {
                thread.user?.nickname
            }
        }.executePendingBindings()
    }

    /**
     * The count comes from the view model's current page, and onBindViewHolder fetches each
     * position from that same view model.
     */
    override fun getItemCount(): Int = viewModel.currentPageThreadSize

    override fun onBindViewHolder(holder: NUIThreadItemViewHolder, position: Int) {
        holder.bind(viewModel.getThread(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): NUIThreadItemViewHolder = NUIThreadItemViewHolder(
        binding = NuiCommunityThreadItemType4LightBinding.inflate(
            LayoutInflater.from(context), parent, false
        ),
        viewModel = viewModel
    )
}
