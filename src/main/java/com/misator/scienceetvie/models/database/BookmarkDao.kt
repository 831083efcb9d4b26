/*
 * Room access for Bookmark rows: rows are stored with or without the isBookmark flag, and the
 * unflagged ones can be purged in one call.
 */
package com.misator.scienceetvie.models.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface BookmarkDao {

    @Insert
    fun insert(article: Bookmark) : Long

    @Query("SELECT * FROM bookmark WHERE isBookmark = 1 ORDER BY id DESC")
    fun getBookmark() : List<Bookmark>

    @Query("SELECT * FROM bookmark ORDER BY id DESC")
    fun getAllBookmark() : List<Bookmark>

    @Update
    fun update(article: Bookmark)

    @Delete
    fun delete(article: Bookmark)

    @Query("DELETE FROM bookmark WHERE isBookmark = 0")
    fun deleteNonFavorite()
}
