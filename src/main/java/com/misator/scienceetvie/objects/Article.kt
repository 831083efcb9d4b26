/*
 * Article is a model of one article, filled from JSON by Moshi, where the @Json annotations map
 * snake_case or differently named keys onto the properties, and passed between Android components
 * as a Parcelable. Each field has a default, so keys missing from the JSON come through as empty
 * strings or empty lists. Some values are derived once from raw strings when the object is built.
 * Others are worked out on each read: the image to show, its alt text and the publication time in
 * three formats. The hand-written writeToParcel and CREATOR must keep exactly the same field
 * order, and the nested Chapter, LandingPage and Folder classes follow the same pattern.
 */
package com.misator.scienceetvie.objects

import android.os.Parcel
import android.os.Parcelable
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.manager.TextManager
import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Article (

        val id: String = "",
        @Json(name="object_id") val objectId: String = "",
        val title: String = "",
        val published: String = "",
        val rubric: String = "",
        val tags: String = "",
        val author: String = "",
        val link: String = "",
        val dimension11: String = "",
        val `abstract`: String = "",
        val image : String = "",
        @Json(name="image_tablet")val imageTablet: String = "",
        @Json(name="image_alt")val imageAlt: String = "",
        @Json(name="image_copyright") val imageCopyright: String = "",
        @Json(name="image_portrait")val imagePortrait: String = "",
        @Json(name="image_tablet_portrait")val imageTabletPortrait: String = "",
        @Json(name="image_portrait_alt")val imagePortraitAlt: String = "",
        @Json(name="image_portrait_copyright") val imagePortraitCopyright: String = "",
        val body: String = "",
        @Json(name="type") val typeString: String = "",
        val video: Video = Video(),
        val photos : List<Photo> = emptyList(),
        @Json(name="articles_dossier")
        val folders : List<Folder> = emptyList(),
        @Json(name="articles_landing_page")
        val landingPage: List<LandingPage> = emptyList(),
        val chapters : List<Chapter> = emptyList()

) : Parcelable {

    @Transient
    val type = ArticlesManager.ArticleType.fromString(typeString)

    @Transient
    val listTag = TextManager.extractList(this.tags)

    @Transient
    val rubricType = RubricsManager.RubricType.fromString(rubric)


    /**
     * Identity is the id alone, so an article whose title or images changed is still the same
     * article here even though isSameContent would return false.
     */
    fun isSameArticle(article: Article): Boolean = article.id == this.id


    /**
     * Compares only what is shown in a listing: title, derived type, rubric and the four image
     * URLs. Differences in id, body, abstract, author or tags are ignored.
     */
    fun isSameContent(article: Article): Boolean = this.title == article.title &&
            this.type == article.type && this.rubric == article.rubric &&
            this.image == article.image && this.imageTablet == article.imageTablet &&
            this.imagePortrait == article.imagePortrait && this.imageTabletPortrait == article.imageTabletPortrait


    /**
     * Prefers the landscape image and falls back to the portrait one. If both are empty, the
     * result is "".
     */
    val smallPicture: String get() = if(this.image.isNotEmpty()) this.image else this.imagePortrait


    /**
     * On a tablet with any tablet image, for example imageTablet="" and imageTabletPortrait="x",
     * the result is "x". Otherwise, including on a phone, it is image, and if that is empty,
     * imagePortrait.
     */
    val imageForDevice: String get() {
        return if( Constant.IS_TABLET && (this.imageTablet.isNotEmpty() || this.imageTabletPortrait.isNotEmpty()) ) {
            if(this.imageTablet.isNotEmpty()) this.imageTablet else this.imageTabletPortrait
        } else if( this.image.isNotEmpty() )
            this.image
        else {
            this.imagePortrait
        }
    }


    /**
     * Keyed on the same emptiness test of image as smallPicture, so the alt text belongs to
     * whichever image smallPicture returns.
     */
    val alt: String get() {
        return if( this.image.isNotEmpty() )
            this.imageAlt
        else {
            this.imagePortraitAlt
        }
    }


    /**
     * A new SimpleDateFormat is built on each read because the class is not thread-safe. The
     * quoted 'Le', 'à' and 'h' are literal text, and month names follow the default locale and
     * time zone.
     */
    val formattedTimeDetail: String get() {
        val formatter = SimpleDateFormat("'Le' dd MMMM yyyy 'à' HH'h'mm", Locale.getDefault())

        if (this.published.isEmpty()) {
            return ""
        } else {
            // An empty or non-numeric published gives "" instead of throwing, so callers can show
            // the result directly.
            val timeInSeconds: Long

            try {
                // published holds a Unix timestamp in seconds
                timeInSeconds = this.published.toLong()
            } catch (e: NumberFormatException) {
                return ""
            }

            // Date takes milliseconds, so the stored seconds are multiplied by 1000. For example,
            // 1500000000 becomes 1500000000000 ms.
            return formatter.format(Date(timeInSeconds * 1000))
        }
    }


    /**
     * Same parsing as formattedTimeDetail, but the result is eight digits (year, month, day) with
     * no separators.
     */
    fun getFormattedTagTime(): String {
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

        if (this.published.isEmpty()) {
            return ""
        } else {
            val timeInSeconds: Long

            try {
                timeInSeconds = this.published.toLong()
            } catch (e: NumberFormatException) {
                return ""
            }

            return formatter.format(Date(timeInSeconds * 1000))
        }
    }


    /**
     * Shows only the month name and year, for example for magazine issues, again using the default
     * locale.
     */
    val formattedMagazineTime: String get() {
        val formatter = SimpleDateFormat("MMMM yyyy", Locale.getDefault())

        if (this.published.isEmpty()) {
            return ""
        } else {
            val timeInSeconds: Long

            try {
                timeInSeconds = this.published.toLong()
            } catch (e: NumberFormatException) {
                return ""
            }

            return formatter.format(Date(timeInSeconds * 1000))
        }
    }


    /**
     * The order of writes here is the wire format: 20 strings in declaration order, then the
     * video, then each list. CREATOR reads in the same sequence, so a change here needs the
     * matching change there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.objectId)
        dest.writeString(this.title)
        dest.writeString(this.published)
        dest.writeString(this.rubric)
        dest.writeString(this.tags)
        dest.writeString(this.author)
        dest.writeString(this.link)
        dest.writeString(this.dimension11)
        dest.writeString(this.`abstract`)
        dest.writeString(this.image)
        dest.writeString(this.imageTablet)
        dest.writeString(this.imageAlt)
        dest.writeString(this.imageCopyright)
        dest.writeString(this.imagePortrait)
        dest.writeString(this.imageTabletPortrait)
        dest.writeString(this.imagePortraitAlt)
        dest.writeString(this.imagePortraitCopyright)
        dest.writeString(this.body)
        dest.writeString(this.typeString)
        // The video is always written because the property is non-null with a default.
        this.video.writeToParcel(dest, 0)

        // Each list is preceded by its size so the reader knows how many items to read before the
        // next list begins.
        dest.writeInt(this.photos.size)
        this.photos.forEach {  p ->  p.writeToParcel(dest, 0) }

        dest.writeInt(this.folders.size)
        this.folders.forEach {  f ->  f.writeToParcel(dest, 0) }

        dest.writeInt(this.landingPage.size)
        this.landingPage.forEach {  l ->  l.writeToParcel(dest, 0) }

        dest.writeInt(this.chapters.size)
        this.chapters.forEach {  c ->  c.writeToParcel(dest, 0) }
    }


    override fun describeContents() = 0


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Article> = object : Parcelable.Creator<Article> {
            // Each readString must match the write position above, since Parcel has no field names
            // and a swapped pair would silently land in the wrong properties.
            override fun createFromParcel(p: Parcel): Article {
                val id = p.readString()
                val object_id = p.readString()
                val title = p.readString()
                val published = p.readString()
                val rubric = p.readString()
                val tags = p.readString()
                val author = p.readString()
                val link = p.readString()
                val dimension11 = p.readString()
                val article_abstract = p.readString()
                val image = p.readString()
                val image_Tablet = p.readString()
                val image_alt = p.readString()
                val image_copyright = p.readString()
                val image_portrait = p.readString()
                val image_Tablet_Portrait = p.readString()
                val imagePortraitAlt = p.readString()
                val imagePortraitCopyright = p.readString()
                val body = p.readString()
                val type = p.readString()
                val video = Video.CREATOR.createFromParcel(p)

                // One counter is reused for all four lists. Each loop reads items until the count
                // written by writeToParcel reaches zero, and a count of 0 gives an empty list.
                var size = p.readInt()
                val photos = ArrayList<Photo>(size)
                while (size != 0) { photos.add(Photo.CREATOR.createFromParcel(p)); size-- }

                size = p.readInt()
                val folders = ArrayList<Folder>(size)
                while (size != 0) { folders.add(Folder.CREATOR.createFromParcel(p)); size-- }

                size = p.readInt()
                val landing_page = ArrayList<LandingPage>(size)
                while (size != 0) { landing_page.add(LandingPage.CREATOR.createFromParcel(p)); size-- }

                size = p.readInt()
                val chapters = ArrayList<Chapter>(size)
                while (size != 0) { chapters.add(Chapter.CREATOR.createFromParcel(p)); size-- }

                // The arguments are positional and must follow the constructor's declaration
                // order. Passing through the constructor also rebuilds type, listTag and
                // rubricType.
                return Article(id, object_id, title, published, rubric, tags, author, link, dimension11,
                        article_abstract, image, image_Tablet, image_alt, image_copyright, image_portrait,
                        image_Tablet_Portrait, imagePortraitAlt, imagePortraitCopyright, body, type, video, photos, folders, landing_page, chapters)
            }

            // Required by Parcelable.Creator for array unmarshalling, it returns an array of nulls
            // of the requested size.
            override fun newArray(size: Int): Array<Article?> = arrayOfNulls(size)
        }
    }


    /**
     * A chapter is a named block of body text. Its parcel form is name then body, and CREATOR
     * reads them in that order because Kotlin evaluates arguments left to right.
     */
    data class Chapter (

            val name: String = "",
            val body: String = ""

    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.name)
            dest.writeString(this.body)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Chapter> = object : Parcelable.Creator<Chapter> {
                override fun createFromParcel(p: Parcel): Chapter = Chapter(p.readString(), p.readString())
                override fun newArray(size: Int) : Array<Chapter?> = arrayOfNulls(size)
            }
        }
    }


    /**
     * An entry of articles_landing_page, whose JSON key for the id is upper-case "ID". The parcel
     * holds id, title and image in that order.
     */
    data class LandingPage (

            @Json(name="ID") val id: String = "",
            val title: String = "",
            val image: String = ""

    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.id)
            dest.writeString(this.title)
            dest.writeString(this.image)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<LandingPage> = object : Parcelable.Creator<LandingPage> {
                override fun createFromParcel(p: Parcel): LandingPage = LandingPage(p.readString(), p.readString(), p.readString())
                override fun newArray(size: Int) : Array<LandingPage?> = arrayOfNulls(size)
            }
        }
    }


    /**
     * Same shape and parcel layout as LandingPage, but filled from the articles_dossier key and
     * kept as its own type.
     */
    data class Folder(

            @Json(name="ID") val id: String = "",
            val title: String = "",
            val image: String = ""

    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.id)
            dest.writeString(this.title)
            dest.writeString(this.image)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Folder> = object : Parcelable.Creator<Folder> {
                override fun createFromParcel(p: Parcel): Folder = Folder(p.readString(), p.readString(), p.readString())
                override fun newArray(size: Int) : Array<Folder?> = arrayOfNulls(size)
            }
        }
    }
}
