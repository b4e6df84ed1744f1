/*
 * Lists four command action kinds, each with the @SerialName string used when serialized;
 * RECORDING is written as "recordingStart".
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandActionType")
enum class CommandActionType {
    @SerialName("screenCapture")
    SCREEN_CAPTURE,
    @SerialName("survey")
    SURVEY,
    @SerialName("recordingStart")
    RECORDING,
    @SerialName("alwaysOnRecording")
    ALWAYS_ON_RECORDING
}
