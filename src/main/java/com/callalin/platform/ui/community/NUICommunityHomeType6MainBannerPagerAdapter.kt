/*
 * Feeds a pager that shows the type-6 main banners six to a page, each page a grid row view that
 * reports taps through the given listener. Every bind re-slices viewModel.mainBanner for its page,
 * and with seven or more banners the item count becomes effectively endless so positions wrap over
 * the real pages.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.callalin.platform.ui.community.models.NUICommunityBanner

internal class NUICommunityHomeType6MainBannerPagerAdapter(
    private val context: Context,
    private val viewModel: NUICommunityHomeType6ViewModel,
    private val listener: (NUICommunityBanner) -> Unit
) : RecyclerView.Adapter<NUICommunityHomeType6MainBannerPagerAdapter.PageViewHolder>() {

    class PageViewHolder(private val pageRow: NUICommunityHomeType6PageRow) : RecyclerView.ViewHolder(pageRow) {
        fun bind(banners: List<NUICommunityBanner>) {
            pageRow.setBanners(banners)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val v = NUICommunityHomeType6PageRow(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        v.initView(listener)
        return PageViewHolder(v)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        viewModel.mainBanner
            .take(viewModel.mainBanner.size)
            .let { mainBanner ->
                if (mainBanner.isEmpty()) {
                    holder.bind(emptyList())
                } else {
                    val pageSize = 6
                    // Ceiling division: 13 banners give (13 + 5) / 6 = 3 pages, and position 7
                    // wraps to page 7 % 3 = 1, showing banners 6 to 11.
                    val totalPages = (mainBanner.size + pageSize - 1) / pageSize
                    val pageIndex = position % totalPages

                    val start = pageIndex * pageSize

                    // The last page may hold fewer than six; the row fills its leftover slots with
                    // the default image.
                    val pageItems = mainBanner
                        .drop(start)
                        .take(pageSize)

                    holder.bind(pageItems)
                }
            }
    }

    // With more than one page of banners, a huge count lets the pager wrap around
    override fun getItemCount(): Int {
        return if (viewModel.mainBanner.size < 7) {
            1
        } else {
            Int.MAX_VALUE
        }
    }
}
