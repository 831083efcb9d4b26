/*
 * Handles the expert request of the home load: a non-empty result replaces
 * ArticlesManager.mListExpert, and both success and error mark the expert part done, then call
 * endLoadHome.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

class LoadHomeExpertListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper) : RetrofitRequest.ListenerListArticle {

    override fun onSuccess(articleList: List<Article>) {
        if (ArticlesManager.mOnLoadHome) {
            // An empty result keeps whatever expert list was stored before.
            if (articleList.isNotEmpty()) {
                ArticlesManager.mListExpert = articleList
            }
            ArticlesManager.mExpertLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    override fun onError() {
        ArticlesManager.mExpertLoaded = true
        ArticlesManager.endLoadHome(listenerWrapper)
    }
}
