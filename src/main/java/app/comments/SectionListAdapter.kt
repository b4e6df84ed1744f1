/*
 * Shows forum sections as tag rows in a RecyclerView. submitSections wraps sections in SectionItem
 * snapshots on a background dispatcher and submits them on the main thread, cancelling any earlier
 * pending submission. SectionDiffCallback matches rows by section objectId and rebinds a row only
 * when a snapshot field differs. SectionViewHolder.bind writes the name, the description and
 * either a private label or a capped post count, and routes taps to onClick.
 */
package app.comments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TagItemBinding
import io.lorralor.sharedmodule.SharedStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ForumSection

class SectionListAdapter(private val context: Context,
                         private val onClick: (ForumSection) -> Unit
) : ListAdapter<SectionListAdapter.SectionItem, SectionListAdapter.SectionViewHolder>(SectionDiffCallback()) {

    class SectionItem(val section: ForumSection) {

        /**
         * Captured once at construction. The diff callback compares these values.
         */
        val count = section.postCount
        /**
         * Like count, these keep the values read when the item was built. If the section's fields
         * later change in place, the diff still compares the earlier values.
         */
        val name = section.sectionName
        val desc = section.sectionDesc
        val isPrivate = section.isPrivate

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SectionItem) return false
            if (section != other.section) return false

            return true
        }

        override fun hashCode(): Int {
            return section.hashCode()
        }

        override fun toString(): String {
            return "SectionItem(section=$section)"
        }
    }

    class SectionViewHolder(private val binding: TagItemBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object SectionViewHolderFactory {
            fun create(parent: ViewGroup): SectionViewHolder {
                val binding = TagItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return SectionViewHolder(binding)
            }
        }

        /**
         * Reports the section without haptic feedback. The view argument is not used.
         */
        private fun notifySectionClick(callback: (ForumSection) -> Unit, section: ForumSection, view: View) {
            callback(section)
        }

        fun bind(section: ForumSection, callback: (ForumSection) -> Unit) {
            binding.subtitleText.text = section.sectionName
            binding.titleText.text = section.sectionDesc
            // Private sections show the shared private label instead of any count. Other sections
            // cap the count, so 150 shows "99+" while 99 or 42 show as written.
            if (section.isPrivate) {
                binding.tagTextView.setText(SharedStrings.privateLabel)
            } else {
                if (section.postCount > 99) {
                    binding.tagTextView.text = "99+"
                } else {
                    binding.tagTextView.text = section.postCount.toString()
                }
            }

            binding.contentLayout.setOnClickListener {
                notifySectionClick(callback, section, it)
            }

        }

    }

    private val scope = CoroutineScope(Dispatchers.Default)

    private var submitJob: Job? = null

    fun submitSections(sections: List<ForumSection>?) {
        // Cancelling the previous job stops a slower earlier call from submitting after a newer
        // one, provided that call has not already reached submitList.
        submitJob?.cancel()
        submitJob = scope.launch {
            val items = sections?.map { SectionItem(it) }
            withContext(Dispatchers.Main) {
                submitList(items)
            }
        }
    }

    class SectionDiffCallback : DiffUtil.ItemCallback<SectionItem>() {
        /**
         * A renamed section keeps its objectId, so it stays the same row and is checked by
         * areContentsTheSame.
         */
        override fun areItemsTheSame(oldItem: SectionItem, newItem: SectionItem) =
            oldItem.section.objectId == newItem.section.objectId

        /**
         * A matched row is rebound when its post count, name, description or private
         * flag changes.
         */
        override fun areContentsTheSame(oldItem: SectionItem, newItem: SectionItem) =
            oldItem.count == newItem.count &&
                oldItem.name == newItem.name &&
                oldItem.desc == newItem.desc &&
                oldItem.isPrivate == newItem.isPrivate

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        return SectionViewHolder.create( parent = parent)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val item = getItem(position)
        // The holder needs only the section and the click callback; the adapter's context is not
        // passed.
        holder.bind(section = item.section, onClick)
    }

}
