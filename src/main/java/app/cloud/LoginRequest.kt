package app.cloud

import kotlinx.serialization.Serializable

/**
 * 로그인 요청 데이터.
 *
 * @property recording Recording 설정 여부
 * @property survey Survey 설정 여부
 * @property capture Capture 설정 여부
 * @property alwaysOnRecording AlwaysOn Recording 설정 여부
 */
@Serializable
internal data class LoginRequest(
    val recording: Boolean,
    val survey: Boolean,
    val capture: Boolean,
    val alwaysOnRecording: Boolean = false,
    val os: String,
    val locale: String
)
