/*
 * Handles the theory request of the home load: a non-empty result replaces
 * ArticlesManager.mListTheory, and success or error sets mTheoriesLoaded, then calls endLoadHome.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

class LoadHomeTheoryListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper) : RetrofitRequest.ListenerListArticle {

    override fun onSuccess(articleList: List<Article>) {
        // Results that arrive while no home load is running are ignored.
        if (ArticlesManager.mOnLoadHome) {
            if (articleList.isNotEmpty()) {
                ArticlesManager.mListTheory = articleList
            }
            ArticlesManager.mTheoriesLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    override fun onError() {
        ArticlesManager.mTheoriesLoaded = true
        ArticlesManager.endLoadHome(listenerWrapper)
    }
}
