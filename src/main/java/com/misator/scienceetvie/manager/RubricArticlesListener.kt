/*
 * Handles a rubric article list: it passes the list to the wrapper, replaces mListMain with it and
 * posts it to mRubricArticle; on error it posts an empty list and calls the wrapper's onError.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

internal class RubricArticlesListener internal constructor(private val listenerWrapper: ArticlesManager.ListenerArticleWrapper): RetrofitRequest.ListenerListArticle
{

    override fun onSuccess(articleList: List<Article>)
    {

        ArticlesManager.listArticleToWrapper(articleList, listenerWrapper)

        // Clearing before addAll leaves mListMain holding only this response.
        ArticlesManager.mListMain.clear()
        ArticlesManager.mListMain.addAll(articleList)
        ArticlesManager.mRubricArticle.postValue(articleList)
    }

    override fun onError()
    {
        // The base URL is reset on failure, as HomeArticlesListener also does.
        ArticlesManager.mCurrentBaseUrl = ""
        ArticlesManager.mRubricArticle.postValue(emptyList())
        listenerWrapper.onError()
    }
}
