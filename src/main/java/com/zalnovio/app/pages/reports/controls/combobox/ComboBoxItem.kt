/*
 * One combo box option. toString returns the title, so views that render items with toString
 * display it. It is Parcelable, so it can travel in a Bundle.
 */
package com.zalnovio.app.pages.reports.controls.combobox

import android.os.Parcel
import android.os.Parcelable

class ComboBoxItem(val mTitle: String, val mValue: String) : Parcelable {

    override fun toString() = mTitle

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mTitle)
        dest.writeString(mValue)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ComboBoxItem> {
            // Fields are read in the order they were written, and a null string in the parcel
            // makes !! throw.
            override fun createFromParcel(source: Parcel) = ComboBoxItem(source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<ComboBoxItem>(size)
        }
    }
}
