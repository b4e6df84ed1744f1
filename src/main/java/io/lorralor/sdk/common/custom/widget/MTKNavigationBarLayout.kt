/*
 * App bar that inflates a toolbar, an image view, a right image button and a linear progress
 * indicator. It sets the toolbar title and navigation icon from styleable attributes. Unless the
 * home flag is set, the navigation button finishes the hosting Activity.
 * setProgressIndicatorProgress shows a determinate bar, while showLoading and hideLoading animate
 * the indicator in and out. All three post to the main looper, so the changes run on the main
 * thread in call order.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedColor
import io.lorralor.sharedmodule.SharedDrawable
import io.lorralor.sharedmodule.SharedId
import io.lorralor.sharedmodule.SharedLayout
import io.lorralor.sharedmodule.SharedStyleable

class MTKNavigationBarLayout(context: Context, attrs: AttributeSet?)
    : AppBarLayout(context, attrs) {

    var toolbar: MaterialToolbar? = null
    var imageView: ImageView? = null
    var rightImageButton: ImageButton? = null
    var loadingIndicator: LinearProgressIndicator? = null

    private var homeType = false

    init {
        inflate(context, SharedLayout.NAVIGATION_BAR, this)

        toolbar = findViewById(SharedId.TOOLBAR)
        imageView = findViewById(SharedId.IMAGE_VIEW)
        rightImageButton = findViewById(SharedId.RIGHT_BUTTON)
        toolbar?.setTitleTextColor(context.getColor(SharedColor.SECONDARY))

        loadingIndicator = findViewById(SharedId.LOADING_INDICATOR)

        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, SharedStyleable.NavigationBarLayout, 0, 0)
            val text = ta.getText(SharedStyleable.NavigationBarLayout_title)

            // type defaults to 1. With the home flag unset, 1 picks the close icon and any other
            // value picks the back icon. A set home flag overrides both.
            val type = ta.getInt(SharedStyleable.NavigationBarLayout_type, 1)
            homeType = ta.getBoolean(SharedStyleable.NavigationBarLayout_homeType, false)

            toolbar?.title = text
            if (homeType) {
                toolbar?.navigationIcon = ContextCompat.getDrawable(context, SharedDrawable.NAV_ICON_HOME)
            } else {
                if (type == 1) {
                    toolbar?.navigationIcon = ContextCompat.getDrawable(context, SharedDrawable.NAV_ICON_CLOSE)
                } else {
                    toolbar?.navigationIcon = ContextCompat.getDrawable(context, SharedDrawable.NAV_ICON_BACK)
                }
            }
            // The tint is applied after the choice, so it colors whichever of the three drawables
            // was set.
            toolbar?.navigationIcon?.setTint(context.getColor(SharedColor.DISABLED))

            ta.recycle()
        }

        // homeType is read only here, so a later setHomeType neither adds nor removes this
        // listener.
        if (!homeType) {
            toolbar?.setNavigationOnClickListener {
                ViewUtils.hapticFeedback(it)
                (context as Activity).finish()
            }
        }
    }

    fun setTitleText(titleRes: Int) {
        // When the host is an AppCompatActivity, this turns off the support action bar's own title
        // display. The title is then written to the toolbar directly; other hosts only get the
        // toolbar title.
        val activity = context as? AppCompatActivity
        activity?.let {
            it.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        toolbar?.title = resources.getString(titleRes)
    }

    fun setTitleText(title: String?) {
        val activity = context as? AppCompatActivity
        activity?.let {
            it.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        toolbar?.title = title
    }

    fun setProgressIndicatorProgress(progress: Int) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            // Progress 0 hides the bar. A value such as 40 makes it visible and determinate, with
            // no show animation, and moves it to 40, animated on API 24 and later.
            if (progress == 0) {
                loadingIndicator?.visibility = View.GONE
            } else {
                loadingIndicator?.visibility = View.VISIBLE
                loadingIndicator?.isIndeterminate = false
                loadingIndicator?.setShowAnimationBehavior(
                    BaseProgressIndicator.SHOW_NONE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    loadingIndicator?.setProgress(progress, true)
                } else {
                    loadingIndicator?.setProgress(progress)
                }
            }
        }
    }

    fun showLoading() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            // The indeterminate mode is left as it is, so the bar keeps whatever mode
            // setProgressIndicatorProgress last set.
            loadingIndicator?.visibility = View.VISIBLE
            loadingIndicator?.setShowAnimationBehavior(
                BaseProgressIndicator.SHOW_INWARD)
            loadingIndicator?.show()
        }
    }

    fun hideLoading() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            // hide() leaves the bar INVISIBLE, still taking its height, so GONE comes after it.
            loadingIndicator?.hide()
            loadingIndicator?.visibility = View.GONE
        }
    }

    fun setHomeType(value: Boolean) {
        // This only updates the stored flag; the icon and click listener chosen in init stay as
        // they are.
        homeType = value
    }

    fun setNavigationIcon(type: String) {
        // Any string other than "close" gives the back icon.
        if (type == "close") {
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, SharedDrawable.NAV_ICON_CLOSE)
        } else {
            toolbar?.navigationIcon = ContextCompat.getDrawable(context, SharedDrawable.NAV_ICON_BACK)
        }
    }
}
