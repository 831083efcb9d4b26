/*
 * Handles one page of a load-more request: the page is appended to ArticlesManager.mListMain and
 * passed to the ListenerMore wrapper, and mCurrentBaseUrl is cleared after a short page or a
 * failure.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

class LoadMoreListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerMore) : RetrofitRequest.ListenerListArticle {

    override fun onSuccess(articleList: List<Article>) {
        // A short page means there is nothing more to load
        if (articleList.size < ArticlesManager.OFFSET_INC) {
            ArticlesManager.mCurrentBaseUrl = ""
        }
        ArticlesManager.mListMain.addAll(articleList)
        ArticlesManager.listMoreArticleToWrapper(articleList, listenerWrapper)
    }

    override fun onError() {
        // The wrapper hears of the error before mCurrentBaseUrl is cleared.
        listenerWrapper.onError()
        ArticlesManager.mCurrentBaseUrl = ""
    }
}
