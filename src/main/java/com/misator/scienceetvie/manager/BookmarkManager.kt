package com.misator.scienceetvie.manager

import androidx.lifecycle.MutableLiveData
import com.misator.scienceetvie.models.database.Bookmark
import com.misator.scienceetvie.models.database.ScienceVieDatabase
import com.misator.scienceetvie.objects.Article
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BookmarkManager
{
    // Observers get lists posted from background coroutines, so values arrive on the main thread
    // after the database work ends.
    private val mListBookmark: MutableLiveData<List<Bookmark>> = MutableLiveData()
    private var mListAll: List<Bookmark> = listOf()

    fun loadBookmark()
    {
        GlobalScope.launch {
            // Runs before the read, so rows cleared here never reach the cache or observers.
            ScienceVieDatabase.svDb.articleDao.deleteNonFavorite()
            mListAll = ScienceVieDatabase.svDb.articleDao.bookmark
            mListBookmark.postValue(mListAll)
        }
    }

    private fun reloadBookmark() {
        GlobalScope.launch {
            mListBookmark.postValue(ScienceVieDatabase.svDb.articleDao.bookmark)
            // Lookups in updateBookmark search this wider list, while observers receive only the
            // bookmark list.
            mListAll = ScienceVieDatabase.svDb.articleDao.allBookmark
        }
    }

    fun getBookmark() = mListBookmark

    fun updateBookmark(
        article: Article, isFavorite: Boolean
    ) {
        // Searches the cached list; before loadBookmark finishes it is empty, so every article
        // takes the insert path.
        val b = mListAll.firstOrNull {
            it.articleId == article.id
        }

        if (b != null) {
            GlobalScope.launch {
                // Mutates the cached instance itself, so mListAll reflects the change before the
                // reload.
                b.bookmark = isFavorite
                ScienceVieDatabase.svDb.articleDao.update(b)
                reloadBookmark()
            }
        } else {
            insertNewBookmark(article, isFavorite)
        }
    }

    private fun insertNewBookmark(
        article: Article, isFavorite: Boolean
    ) {
        GlobalScope.launch {
            insertNewBookmarkAction(article, isFavorite)
        }
    }

    fun deleteBookmark(bookmark: Bookmark) {
        GlobalScope.launch {
            ScienceVieDatabase.svDb.articleDao.delete(bookmark)
            reloadBookmark()
        }
    }


}
