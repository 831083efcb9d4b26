/*
 * Models a video entry read from JSON, with a list of source URLs, and makes it Parcelable. The
 * type is derived from the raw type string, and videoWebUrl uses it to pick either the first URL's
 * address or the iframe source in that URL's embed code. Parceling writes the two strings, then
 * the URL count, then each nested Url, and the creators read that same order back.
 */
package com.misator.scienceetvie.objects

import android.os.Parcel
import android.os.Parcelable
import com.misator.scienceetvie.manager.VideosManager
import com.squareup.moshi.Json
import org.jsoup.Jsoup

data class Video(
    @Json(name = "type")
    val typeString : String = "",
    @Json(name = "videoID")
    val videoId : String = "",
    val urls : List<Url> = emptyList()
) : Parcelable{
    /**
     * Computed once when the object is constructed, so a copy rebuilt from a parcel derives its
     * type again from typeString rather than reading it from the parcel.
     */
    @Transient
    val type = VideosManager.VideoType.fromString(typeString)

    /**
     * Empty when there are no URLs. Only the first URL is used, and for EMBED videos the result is
     * also empty unless its embed code holds an iframe with a src.
     */
    val videoWebUrl: String get() {
        if(urls.isEmpty()) return ""
        return when {
            type == VideosManager.VideoType.EMBED -> urls[0].getEmbedUrl()
            else -> urls[0].url
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(typeString)
        parcel.writeString(videoId)
        // The count comes before the entries so createFromParcel knows how many Url records to
        // read; reordering any of these writes breaks reading.
        parcel.writeInt(urls.size)
        urls.forEach {url->
            url.writeToParcel(parcel,0)
        }


    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Video> {
            override fun createFromParcel(parcel: Parcel): Video {
                // Reads in exactly the order writeToParcel wrote, and the !! throws if either
                // string comes back null.
                return Video(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    arrayListOf<Url>().apply {
                        val size = parcel.readInt()
                        repeat(size) {
                            add(Url.CREATOR.createFromParcel(parcel))
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<Video?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Url(
        val url : String = "",
        @Json(name = "embed_code")
        val embedCode: String = "",
        val width : Int = -1,
        val height : Int = -1,
        @Json(name = "encoding_rate")
        val encodingRate : Int = -1
    ) : Parcelable {

        fun getEmbedUrl(): String{
            val doc = Jsoup.parse(embedCode)
            // Takes the first iframe that has a src attribute and ignores any other markup in the
            // embed code.
            val iframe = doc.select("iframe[src]").first()
            return iframe?.attr("src")?:""
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(embedCode)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeInt(encodingRate)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Url> {
                override fun createFromParcel(parcel: Parcel): Url? {
                    return Url(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<Url?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
