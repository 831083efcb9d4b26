package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.models.database.Bookmark
import com.misator.scienceetvie.objects.Article

/**
 * listener for bookmarks
 *
 * construction:
 * @param listBookmark Liste des articles à jour (mis à jour par le parcour de cette liste)
 * @param listenerBookmark Callback à appeler une fois la liste parcouru
 */
internal class BookmarkArticleListener internal constructor(private val listBookmark: List<Bookmark>, private val listenerBookmark: ArticlesManager.ListenerBookmark): RetrofitRequest.ListenerArticle
{

    // Each of the three callbacks increments mBookmarkEnd once, so success, empty result and error
    // all count toward the total.
    override fun onSuccess(article: Article)
    {

        // The count goes up before endLoadBookmark runs, so the check sees this result; only
        // onSuccess adds to mListBookmark.
        ArticlesManager.mBookmarkEnd++
        ArticlesManager.mListBookmark.add(article)

        //check if thread are all end
        ArticlesManager.endLoadBookmark(listBookmark, listenerBookmark)
    }

    override fun onNoArticle()
    {
        ArticlesManager.mBookmarkEnd++

        //check if thread are all end
        ArticlesManager.endLoadBookmark(listBookmark, listenerBookmark)
    }

    override fun onError()
    {

        ArticlesManager.mBookmarkEnd++

        //check if thread are all end
        ArticlesManager.endLoadBookmark(listBookmark, listenerBookmark)
    }
}
