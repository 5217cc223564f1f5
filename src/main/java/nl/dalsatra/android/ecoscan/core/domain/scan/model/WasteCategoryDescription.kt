/*
 * Holds a titled description and parcels it as two strings, title first and then description,
 * which the Parcel constructor reads back in the same order.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan.model

import android.os.Parcel
import android.os.Parcelable

data class WasteCategoryDescription(
    val title: String,
    val description: String
) : Parcelable {

    /**
     * Both strings must be non-null in the parcel; a null read throws on the !! check.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WasteCategoryDescription> {
        override fun createFromParcel(parcel: Parcel): WasteCategoryDescription {
            return WasteCategoryDescription(parcel)
        }

        override fun newArray(size: Int): Array<WasteCategoryDescription?> {
            return arrayOfNulls(size)
        }
    }
}
