/*
 * Handles the Ciel list of the home load just as HomeArchiveListener handles archives: it stores a
 * non-empty result in mListCiel, sets mCielLoaded and calls endLoadHome.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

internal class HomeCielListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper): RetrofitRequest.ListenerListArticle
{

    override fun onSuccess(articleList: List<Article>)
    {
        // While mOnLoadHome is false nothing changes, and mCielLoaded keeps its value.
        if(ArticlesManager.mOnLoadHome)
        {
            if(articleList.isNotEmpty())
                ArticlesManager.mListCiel = articleList
            ArticlesManager.mCielLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    override fun onError()
    {
        // Errors set mCielLoaded as well, so endLoadHome counts this list as finished either way.
        ArticlesManager.mCielLoaded = true
        ArticlesManager.endLoadHome(listenerWrapper)
    }
}
