/*
 * Carries an image's text fields between Android components as a Parcelable, and picks the tablet
 * or default image source.
 */
package com.misator.scienceetvie.objects

import android.os.Parcel
import android.os.Parcelable
import com.misator.scienceetvie.Constant

data class Photo(val title: String = "",
                 val src: String = "",
                 val srcTablet: String = "",
                 val caption: String = "",
                 val copyright: String = "") : Parcelable {
	/**
	 * Falls back to src when the device is not a tablet or srcTablet is empty.
	 */
	val srcForDevice get() = if (Constant.IS_TABLET && srcTablet.isNotEmpty()) srcTablet else src

	/**
	 * The write order must match the constructor argument order used in createFromParcel, or
	 * fields land in the wrong properties.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(title)
		parcel.writeString(src)
		parcel.writeString(srcTablet)
		parcel.writeString(caption)
		parcel.writeString(copyright)
	}

	override fun describeContents() = 0

	companion object CREATOR : Parcelable.Creator<Photo> {
		override fun createFromParcel(source: Parcel) = Photo(source.readString(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readString()
		)

		override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
	}
}
