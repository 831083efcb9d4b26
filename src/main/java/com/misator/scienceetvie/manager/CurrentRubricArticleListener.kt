/*
 * Handles the result of a rubric article request by posting the list to
 * ArticlesManager.mRubricArticle.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Rubric

internal class CurrentRubricArticleListener internal constructor(val rubric: Rubric) : RetrofitRequest.ListenerListArticle
{

    override fun onSuccess(articleList: List<Article>)
    {

        // The rubric id is recorded only on success, so a failed load keeps the previous id.
        ArticlesManager.mPreviousRubricId = rubric.id
        ArticlesManager.mRubricArticle.postValue(articleList)
    }

    override fun onError()
    {

        // On failure an empty list is posted instead of nothing, so observers still get a value.
        ArticlesManager.mRubricArticle.postValue(emptyList())
    }
}
