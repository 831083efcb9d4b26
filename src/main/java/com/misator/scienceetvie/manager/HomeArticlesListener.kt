/*
 * Handles the main home article list; unlike the archive and Ciel listeners, its failure never
 * sets mHomeLoaded and instead reports onError to the wrapper.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

internal class HomeArticlesListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper): RetrofitRequest.ListenerListArticle
{

    override fun onSuccess(articleList: List<Article>)
    {
        if(ArticlesManager.mOnLoadHome)
        {
            // Unlike the other home lists, an empty result also replaces mListHome.
            ArticlesManager.mListHome = articleList
            ArticlesManager.mHomeLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    override fun onError()
    {
        // The base URL and pending article calls are cleared before the wrapper hears of the
        // error.
        ArticlesManager.mCurrentBaseUrl = ""

        RetrofitRequest.cleanCallArticle()
        listenerWrapper.onError()
    }
}
