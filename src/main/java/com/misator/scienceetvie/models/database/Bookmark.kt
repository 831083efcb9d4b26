/*
 * Room entity for one stored article, with display fields, an isBookmark flag and a
 * database-generated id that the DAO sorts by.
 */
package com.misator.scienceetvie.models.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.misator.scienceetvie.Constant

@Entity
class Bookmark(val articleId: String = "",
               val title: String = "",
               val date: String = "",
               val rubric: String = "",
               val image: String = "",
               val imageTablet: String = "",
               val imageAlt: String = "",
               val imageCopyright: String = "",
               var isBookmark: Boolean = false,
               @PrimaryKey(autoGenerate = true)
               var id: Long) {

    /**
     * A tablet with an empty imageTablet still falls back to image.
     */
    val imageForDevice: String get() {
        return if (Constant.IS_TABLET && imageTablet.isNotEmpty()) {
            imageTablet
        } else {
            image
        }
    }
}
