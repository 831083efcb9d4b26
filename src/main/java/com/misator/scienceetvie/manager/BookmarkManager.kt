/*
 * Keeps bookmarks from the article DAO in two places: an observable list exposed to the UI and a
 * plain in-memory list used to decide whether an article already has a bookmark row. Each write
 * runs in a GlobalScope coroutine and then re-queries the DAO, so observers see a change only once
 * the posted refresh arrives.
 */
package com.misator.scienceetvie.manager

import androidx.lifecycle.MutableLiveData
import com.misator.scienceetvie.models.database.Bookmark
import com.misator.scienceetvie.models.database.ScienceVieDatabase
import com.misator.scienceetvie.objects.Article
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BookmarkManager
{
    private val mListBookmark: MutableLiveData<List<Bookmark>> = MutableLiveData()
    private var mListAll: List<Bookmark> = listOf()

    fun loadBookmark()
    {
        GlobalScope.launch {
            // Rows not marked as favourite are removed first, so the cache starts out holding only
            // the favourites query.
            ScienceVieDatabase.svDb.getArticleDao().deleteNonFavorite()
            mListAll = ScienceVieDatabase.svDb.getArticleDao().getBookmark()
            mListBookmark.postValue(mListAll)
        }
    }

    private fun reloadBookmark() {
        GlobalScope.launch {
            mListBookmark.postValue(ScienceVieDatabase.svDb.getArticleDao().getBookmark())
            // The cache is refilled from getAllBookmark, not getBookmark, so updateBookmark can
            // still find rows whose flag was set to false and update them instead of inserting
            // duplicates.
            mListAll = ScienceVieDatabase.svDb.getArticleDao().getAllBookmark()
        }
    }

    fun getBookmark() = mListBookmark

    fun updateBookmark(
        article: Article, isFavorite: Boolean
    ) {
        // The lookup reads the cached list, so an article missing from the last reload takes the
        // insert path.
        val bookmark = mListAll.firstOrNull {
            it.articleId == article.id
        }

        if (bookmark != null) {
            GlobalScope.launch {
                // The cached object itself is changed before being written, so the in-memory list
                // reflects the new flag even before the reload.
                bookmark.isBookmark = isFavorite
                ScienceVieDatabase.svDb.getArticleDao().update(bookmark)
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

    private fun insertNewBookmarkAction(article: Article, isFavorite: Boolean) {
        val bookmark = Bookmark(article.id, article.title, article.published, article.rubric, article.image,
            article.imageTablet, article.imageAlt, article.imageCopyright, isFavorite, 0)
        ScienceVieDatabase.svDb.getArticleDao().insert(bookmark)
        reloadBookmark()
    }

    fun deleteBookmark(bookmark: Bookmark) {
        GlobalScope.launch {
            ScienceVieDatabase.svDb.getArticleDao().delete(bookmark)
            reloadBookmark()
        }
    }


}
