/*
 * Relays a single-article request: on success the parent list is cleared and mListArticle gets a
 * one-item list before the listener is told, while a missing article or an error calls onError.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

class LoadSpecificArticleListener internal constructor(private val listener: ArticlesManager.ListenerSpecificArticle) : RetrofitRequest.ListenerArticle {

    override fun onSuccess(article: Article) {
        ArticlesManager.mListParent.clear()
        ArticlesManager.mListArticle.postValue(listOf(article))
        this.listener.onSuccess()
    }

    override fun onNoArticle() {
        this.listener.onError()
    }

    override fun onError() {
        this.listener.onError()
    }
}
