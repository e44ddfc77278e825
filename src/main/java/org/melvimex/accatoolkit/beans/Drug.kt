/*
 * writeToParcel writes the three strings in declaration order and CREATOR reads them back in that
 * same order, so adding or reordering a field means changing both.
 */
package org.melvimex.accatoolkit.beans

import android.os.Parcel
import android.os.Parcelable

/**
 * A drug of search_drug.json; an empty subCategory means none.
 */
data class Drug(val name: String, val category: String, val subCategory: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(category)
        dest.writeString(subCategory)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Drug> {
            // The !! fails on a parcel holding a null string.
            override fun createFromParcel(source: Parcel) = Drug(source.readString()!!, source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<Drug>(size)
        }
    }
}
