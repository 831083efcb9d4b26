package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

/**
 * listener for landing page;
 * appelé pour chaque article de la liste de page de renvoi interne chargé via retrofit
 *
 * construction:
 * @param parentArticle Article d'origine
 */
internal class LandingArticleListener internal constructor(private val parentArticle: Article): RetrofitRequest.ListenerArticle
{
    // Each of the three callbacks increments mLandingEnd once, so every outcome counts toward
    // finishing.
    override fun onSuccess(article: Article)
    {
        // The count goes up before endLoadLanding runs; only onSuccess adds to mListLanding.
        ArticlesManager.mLandingEnd++

        //add article to list
        ArticlesManager.mListLanding.add(article)

        //check if thread are all end
        ArticlesManager.endLoadLanding(parentArticle)
    }

    override fun onNoArticle()
    {
        ArticlesManager.mLandingEnd++

        //check if thread are all end
        ArticlesManager.endLoadLanding(parentArticle)
    }


    override fun onError()
    {

        ArticlesManager.mLandingEnd++

        //check if thread are all end
        ArticlesManager.endLoadLanding(parentArticle)
    }
}
