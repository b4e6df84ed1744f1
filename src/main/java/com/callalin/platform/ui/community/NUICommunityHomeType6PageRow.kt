/*
 * A grid view with six image slots that shows one page of up to six banners. initView must run
 * first, because it inflates the layout, binds and styles the slots and stores the click callback
 * that render later uses. Each banner's image comes from its vertical or horizontal URL depending
 * on the current orientation, and slots beyond the list are reset to the default image with taps
 * turned off.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.gridlayout.widget.GridLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.Target
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.NUILoginUtil
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.community.models.NUICommunityBanner

internal class NUICommunityHomeType6PageRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GridLayout(context, attrs, defStyleAttr) {

    private lateinit var imageSlots: Array<ImageView>
    private var onBannerClick: ((NUICommunityBanner) -> Unit)? = null


    private fun render(banners: List<NUICommunityBanner>) {
        imageSlots.forEachIndexed { index, slot ->
            if (index < banners.size) {
                val banner = banners[index]
                // Clearing first cancels any pending load from an earlier bind of this recycled
                // slot.
                Glide.with(slot).clear(slot)
                val slotImageUrl = if (NUILoginUtil.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    banner.verticalImageUrl
                } else {
                    banner.horizontalImageUrl
                }
                slot.setImageDrawable(null)
                // A null or empty URL falls back to the bundled default instead of a Glide load.
                if (slotImageUrl != null && slotImageUrl.isNotEmpty()) {
                    // Loads at original size in ARGB_8888, showing a tenth-size thumbnail until
                    // the full image arrives.
                    Glide.with(slot).load(slotImageUrl)
                        .override(Target.SIZE_ORIGINAL)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .thumbnail(0.1f)
                        .into(slot)
                } else {
                    slot.setImageResource(R.drawable.community_type6_main_banner_default)
                }

                // The listener captures this banner, so each rebind replaces it with the new
                // page's item.
                slot.setOnClickListener(object : NUIClickListener() {
                    override fun onSwallowClick(view: View) {
                        onBannerClick?.invoke(banner)
                    }
                })
            } else {
                Glide.with(slot).clear(slot)
                slot.setImageResource(R.drawable.community_type6_main_banner_default)
                // Leftover slots lose their listener and clickability, so taps on the default
                // image do nothing.
                slot.setOnClickListener(null)
                slot.isClickable = false
            }
        }
    }

    fun initView(listener: (NUICommunityBanner) -> Unit = {}) {
        LayoutInflater.from(context).inflate(R.layout.nui_community_home_type6_main_banners_page, this, true)
        imageSlots = arrayOf(
            requireViewById(R.id.img0), requireViewById(R.id.img1), requireViewById(R.id.img2),
            requireViewById(R.id.img3), requireViewById(R.id.img4), requireViewById(R.id.img5)
        )
        // The display density truncated to whole pixels, so 2.75 gives 2 and anything below 1
        // gives 0.
        val stroke = resources.displayMetrics.density.toInt()

        imageSlots.forEach { slot ->
            slot.background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(stroke, 0xFFBFBFBF.toInt())
            }
            slot.scaleType = ImageView.ScaleType.FIT_XY
        }

        onBannerClick = listener

        // Orientation is read once here: a horizontal grid in landscape, vertical otherwise.
        setOrientation(if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) HORIZONTAL else VERTICAL)
    }

    fun setBanners(banners: List<NUICommunityBanner>) {
        render(banners)
    }
}
