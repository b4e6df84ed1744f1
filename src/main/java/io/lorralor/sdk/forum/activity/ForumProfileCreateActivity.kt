/*
 * Lets the user pick a forum nickname and an icon, then saves them as their forum profile.
 * onCreate pre-fills an existing profile from AppConfig.user and builds a grid of icon buttons
 * from a string-array resource. Typing in the name field and tapping icons update the selection
 * and re-check whether the confirm button is enabled. Confirming fetches a token, saves through
 * ForumRepository, returns RESULT_OK and finishes; on any failure the error is reported and the
 * screen stays open.
 */
package io.lorralor.sdk.forum.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.cloud.TokenFetcher
import app.edgetoedge.EdgeToEdgeActivity
import app.resources.ResourceUtils
import app.support.ErrorUtils
import app.ui.binding.GridFormBinding
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ForumProfileCreateActivity : EdgeToEdgeActivity() {

    /**
     * Main-dispatched so the save can update views. It is cancelled in onDestroy, which drops a
     * save still in progress.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Both drawables are loaded once in onCreate and then assigned to the icon buttons as they are
     * selected or cleared.
     */
    private var unselectedBackground: Drawable? = null
    private var selectedBackground: Drawable? = null
    private var userName: String? = null
    private var selectedIcon: String? = null

    private var hasProfile = false

    /**
     * One listener is shared by all icon buttons, and the clicked view's tag identifies which icon
     * was chosen.
     */
    private val iconClickListener = View.OnClickListener {
        onIconClick(it)
    }

    private lateinit var binding: GridFormBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = GridFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        unselectedBackground =
            AppCompatResources.getDrawable(this, R.drawable.bg_icon_unselected)
        selectedBackground =
            AppCompatResources.getDrawable(this, R.drawable.bg_icon_selected)

        binding.confirmButton.setOnClickListener { view ->
            onSubmitClick(view)
        }

        // selectedIcon must be set here, before loadIcons runs, so that the matching icon is drawn
        // with the selected background.
        if (AppConfig.hasUserProfile()) {
            binding.field.textField.setText(AppConfig.user?.forumNickName)
            hasProfile = true
            binding.confirmButton.isEnabled = true
            userName = AppConfig.user?.forumNickName
            selectedIcon = AppConfig.user?.forumEmoji
        } else {
            binding.confirmButton.isEnabled = false
        }

        // The callback is registered after the pre-filled setText, so it does not fire for that
        // text. The explicit updateSubmitEnabled call below covers that case.
        binding.field.addTextChangeCallbacks(null, null) { newText ->
            onNameChanged(newText)
        }

        binding.field.setHintText(resources.getString(R.string.forum_nickname_hint))

        updateSubmitEnabled()

        loadIcons()
    }

    override fun onStop() {
        super.onStop()

        // Clears any save spinner when the screen stops.
        binding.confirmButton.hideLoading()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun onIconClick(view: View) {
        ViewUtils.hapticFeedback(view)
        resetIconBackgrounds()
        view.background = selectedBackground
        // loadIcons sets the tag to the icon's resource name. A missing or non-String tag gives
        // null, which disables confirm.
        selectedIcon = view.tag as? String
        updateSubmitEnabled()
    }

    private fun onSubmitClick(view: View) {
        ViewUtils.hapticFeedback(view)
        binding.confirmButton.showLoading()
        submitProfile()
    }

    private fun onNameChanged(editable: Editable?) {
        // A null Editable becomes the text "null" through Kotlin's nullable toString. The enable
        // check reads the field directly instead.
        userName = editable.toString()
        updateSubmitEnabled()
    }

    private fun resetIconBackgrounds() {
        // Every grid child is reset first, so only the icon tapped last shows as selected.
        for (i in 0 until binding.grid.childCount) {
            binding.grid.getChildAt(i).background = unselectedBackground
        }
    }

    private fun submitProfile() {
        // The token fetch and the save share one try block, so a failure in either reports the
        // error and re-enables the button without finishing.
        scope.launch {
            try {
                val userCode = AppConfig.getUserCode(this@ForumProfileCreateActivity)
                val token = TokenFetcher.fetchToken(userCode)
                val user = AppConfig.user

                ForumRepository.setForumProfile(
                    userName,
                    selectedIcon,
                    user?.id,
                    token
                )

                runOnUiThread { showSavedToast() }

                val returnIntent = Intent()
                // The caller's onActivityResult checks only the result code, not this extra.
                returnIntent.putExtra("refresh", true)
                setResult(Activity.RESULT_OK, returnIntent)

                finish()
            } catch (error: Throwable) {
                ErrorUtils.reportThrowable(error)

                binding.confirmButton.hideLoading()
            }
        }
    }

    private fun showSavedToast() {
        Toast.makeText(this, R.string.forum_profile_saved, Toast.LENGTH_LONG).show()
    }

    private fun updateSubmitEnabled() {
        // Confirm needs an icon and a name longer than one character. For example, "Al" with an
        // icon enables it, while "A" does not.
        val nameLength = binding.field.textField.text.toString().length
        binding.confirmButton.isEnabled =
            (selectedIcon != null && nameLength > 1)
    }

    private fun loadIcons() {
        val iconArray = resources.getStringArray(R.array.forum_profile_icons)
        for (icon in iconArray) {
            try {
                // Only names with these prefixes become buttons, and other entries in the array
                // are skipped.
                if (icon.startsWith("icons8") || icon.startsWith("nf60")) {
                    val iconButton = RelativeLayout(this, null)

                    iconButton.layoutParams = GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER, 1f),
                        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER, 1f)
                    )

                    val iconImageView = ImageView(this)
                    iconImageView.setImageResource(ResourceUtils.drawableIdOf(this, icon))
                    // Both views carry the icon name, but the listener is attached to the button,
                    // so onIconClick reads the button's tag.
                    iconImageView.tag = icon

                    iconButton.tag = icon
                    if (icon == selectedIcon) {
                        iconButton.background = selectedBackground
                    } else {
                        iconButton.background = unselectedBackground
                    }

                    val iconLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // setMargins takes pixels, so the spacing is not scaled by screen density.
                    iconLayoutParams.setMargins(20, 20, 20, 20)
                    iconImageView.layoutParams = iconLayoutParams
                    iconImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

                    iconButton.setOnClickListener(iconClickListener)

                    iconButton.addView(iconImageView)
                    binding.grid.addView(iconButton)
                }
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }
}
