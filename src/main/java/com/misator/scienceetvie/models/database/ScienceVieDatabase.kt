/*
 * Single Room database holding Bookmark rows, opened lazily once per process through svDb.
 */
package com.misator.scienceetvie.models.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.misator.scienceetvie.App

@Database(entities = [Bookmark::class], version = 1, exportSchema = false)
abstract class ScienceVieDatabase : RoomDatabase(){
    abstract fun getArticleDao() : BookmarkDao
    companion object {
        /**
         * Built on first access from App.instance, which must already be set by then.
         */
        val svDb by lazy {
            Room.databaseBuilder(
                    App.instance,
                    ScienceVieDatabase::class.java,
                    "RoomDB"
            ).build()
        }
    }
}
