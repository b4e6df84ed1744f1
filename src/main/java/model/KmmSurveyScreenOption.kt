/*
 * Immutable, serializable survey screen display settings; defaults give full screen, no title bar,
 * and close button and close input on.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps serialized data stable if this class moves packages.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSurveyScreenOption")
public data class KmmSurveyScreenOption (
    val isShowTitleBar: Boolean = false,
    val isFullScreen: Boolean = true,
    val isShowCloseButton: Boolean = true,
    val isCloseInputEnabled: Boolean = true,
    val centerOffsetX: Int = 0,
    val centerOffsetY: Int = 0,
    val localSpaceWidth: Int = 0,
    val localSpaceHeight: Int = 0,
    val backdropColor: RGBA = RGBA(0, 0, 0, 204), // 0xCC
) {
    public companion object {}
}
