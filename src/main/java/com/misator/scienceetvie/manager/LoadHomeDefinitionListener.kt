/*
 * Handles the definitions request of the home load: a non-empty result replaces
 * ArticlesManager.mListDefinitions, and both success and error flag definitions as done before
 * calling endLoadHome.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

class LoadHomeDefinitionListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper) : RetrofitRequest.ListenerListArticle {

    override fun onSuccess(articleList: List<Article>) {
        // Results that arrive while no home load is running are ignored.
        if (ArticlesManager.mOnLoadHome) {
            if (articleList.isNotEmpty()) {
                ArticlesManager.mListDefinitions = articleList
            }
            ArticlesManager.mDefinitionLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    override fun onError() {
        ArticlesManager.mDefinitionLoaded = true
        ArticlesManager.endLoadHome(listenerWrapper)
    }
}
