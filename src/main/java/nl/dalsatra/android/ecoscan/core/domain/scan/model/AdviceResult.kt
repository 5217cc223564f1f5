/*
 * Holds the outcome of a scan advice lookup and flattens it into an Android Parcel so it can pass
 * between components; each nested WasteCategory writes and reads its own fields in turn, so the
 * whole tree is restored in one pass over the parcel.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan.model

import android.os.Parcel
import android.os.Parcelable

data class AdviceResult(
    val imageUrl: String?,
    val uniqueId: String,
    val isRecognised: Boolean,
    val title: String?,
    val wasteCategories: List<WasteCategory>,
    val message: String?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored on the other, or every later field is misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString(),
        mutableListOf<WasteCategory>().apply {
            parcel.readInt().also { count ->
                repeat(count) {
                    add((WasteCategory.CREATOR.createFromParcel(parcel)))
                }
            }
        },
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(uniqueId)
        dest.writeInt(if (isRecognised) 1 else 0)
        dest.writeString(title)
        dest.writeInt(wasteCategories.size)
        wasteCategories.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdviceResult> {
        override fun createFromParcel(parcel: Parcel): AdviceResult {
            return AdviceResult(parcel)
        }

        override fun newArray(size: Int): Array<AdviceResult?> {
            return arrayOfNulls(size)
        }
    }
}
