/*
 * Describes one waste category with its images, confidence and summary entries, and parcels itself
 * field by field, handing each summary entry to WasteCategoryDescription.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan.model

import android.os.Parcel
import android.os.Parcelable

data class WasteCategory(
    val name: String,
    val productCategory: String?,
    val subTitle: String,
    val images: List<String>,
    val confidence: Float,
    val summary: List<WasteCategoryDescription>
) : Parcelable {

    /**
     * Reads in writeToParcel's order; name, subTitle and the image list must be present, so a null
     * in any of them throws on the !! check.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readFloat(),
        mutableListOf<WasteCategoryDescription>().apply {
            // The summary is stored as a count followed by that many entries, for example 2 and
            // then two title/description pairs.
            parcel.readInt().also { count ->
                repeat(count) {
                    add((WasteCategoryDescription.CREATOR.createFromParcel(parcel)))
                }
            }
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(productCategory)
        dest.writeString(subTitle)
        dest.writeStringList(images)
        dest.writeFloat(confidence)
        dest.writeInt(summary.size)
        summary.forEach { it.writeToParcel(dest, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WasteCategory> {
        override fun createFromParcel(parcel: Parcel): WasteCategory {
            return WasteCategory(parcel)
        }

        override fun newArray(size: Int): Array<WasteCategory?> {
            return arrayOfNulls(size)
        }
    }
}
