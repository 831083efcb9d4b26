/*
 * Handles the question request of the home load: a non-empty result replaces
 * ArticlesManager.mListQuestion, and success or error sets mQuestionLoaded before calling
 * endLoadHome.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

class LoadHomeQuestionListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper) : RetrofitRequest.ListenerListArticle {

    override fun onSuccess(articleList: List<Article>) {
        if (ArticlesManager.mOnLoadHome) {
            // An empty result leaves the previous question list in place but still marks the part
            // done.
            if (articleList.isNotEmpty()) {
                ArticlesManager.mListQuestion = articleList
            }
            ArticlesManager.mQuestionLoaded = true
            ArticlesManager.endLoadHome(listenerWrapper)
        }
    }

    override fun onError() {
        ArticlesManager.mQuestionLoaded = true
        ArticlesManager.endLoadHome(listenerWrapper)
    }
}
