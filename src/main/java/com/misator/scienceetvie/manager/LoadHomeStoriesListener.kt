/*
 * Handles the stories request of the home load, storing a non-empty result in
 * ArticlesManager.mListStories and setting mStoriesLoaded before endLoadHome checks the shared
 * state.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

class LoadHomeStoriesListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper) : RetrofitRequest.ListenerListArticle {

    override fun onSuccess(articleList: List<Article>) {
        if (ArticlesManager.mOnLoadHome) {
            if (articleList.isNotEmpty()) {
                ArticlesManager.mListStories = articleList
            }
            ArticlesManager.mStoriesLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    /**
     * The error path skips the mOnLoadHome check and sets the flag without storing data.
     */
    override fun onError() {
        ArticlesManager.mStoriesLoaded = true
        ArticlesManager.endLoadHome(listenerWrapper)
    }
}
