/*
 * Base activity that lets subclasses draw behind the system bars and tints the status bar area
 * with a shared colour resource. onCreate turns off decor fitting first, then applies the colour.
 */
package app.edgetoedge

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import io.lorralor.sharedmodule.R

abstract class EdgeToEdgeActivity: AppCompatActivity() {

    private fun applyStatusBarColor() {
        val bgColor = ContextCompat.getColor(this, R.color.status_bar_background)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // From Android 15 the status bar colour is ignored, so paint the view behind it instead
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsetsCompat ->
                view.setBackgroundColor(bgColor)

                // Returning the insets unconsumed lets child views still read and apply them.
                windowInsetsCompat
            }
        } else {
            window.statusBarColor = bgColor
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With false the window no longer pads content for the bars, so views must handle insets
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        applyStatusBarColor()
    }
}
