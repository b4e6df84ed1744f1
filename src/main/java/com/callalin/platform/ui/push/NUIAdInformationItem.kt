package com.callalin.platform.ui.push

/**
 * One row of the ad settings screen: its place (1 ad push, 2 night push, 3 phone number,
 * 4 email, 5 exact alarm), texts and switch state.
 */
class NUIAdInformationItem(
    val adInformationViewOrder: Int,
    val title: String,
    val description: String,
    var isChecked: Boolean
) {
    var isEnabled: Boolean = true
}
