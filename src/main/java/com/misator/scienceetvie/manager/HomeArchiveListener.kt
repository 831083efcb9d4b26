/*
 * Handles the archive list of the home load: it stores the result, sets mArchivesLoaded and calls
 * endLoadHome, which the Ciel and home-article listeners also call.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

internal class HomeArchiveListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper): RetrofitRequest.ListenerListArticle
{

    override fun onSuccess(articleList: List<Article>)
    {
        // While mOnLoadHome is false the result is dropped and the archives stay unmarked.
        if(ArticlesManager.mOnLoadHome)
        {
            // An empty list keeps the earlier mListArchives.
            if(articleList.isNotEmpty())
                ArticlesManager.mListArchives = articleList
            ArticlesManager.mArchivesLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    override fun onError()
    {
        // Errors set the flag too, so endLoadHome counts archives as done either way.
        ArticlesManager.mArchivesLoaded = true
        ArticlesManager.endLoadHome(listenerWrapper)
    }
}
