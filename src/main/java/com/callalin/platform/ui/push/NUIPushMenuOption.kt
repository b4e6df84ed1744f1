package com.callalin.platform.ui.push

import android.os.Parcel
import android.os.Parcelable

/** Texts of the ad settings screen the game may set: its title and the row labels (null for the SDK's own). */
class NUIPushMenuOption @JvmOverloads constructor(
    var title: String? = null,
    var pushLabelName: String? = null,
    var nightPushLabelName: String? = null,
    var smsLabelName: String? = null,
    var emailLabelName: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(title, pushLabelName, nightPushLabelName, smsLabelName, emailLabelName).forEach(dest::writeString)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NUIPushMenuOption> {
        override fun createFromParcel(source: Parcel) = NUIPushMenuOption(
            source.readString(), source.readString(), source.readString(), source.readString(), source.readString()
        )

        override fun newArray(size: Int): Array<NUIPushMenuOption?> = arrayOfNulls(size)
    }
}
