package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article

/**
 * listener for folders;
 * appelé pour chaque article de la liste de dossiers chargé via retrofit
 *
 * construction:
 * @param parentArticle Article d'origine
 */
internal class FolderArticleListener internal constructor(private val parentArticle: Article): RetrofitRequest.ListenerArticle
{
    // Each of the three callbacks increments mFolderEnd once, so every outcome counts toward
    // finishing.
    override fun onSuccess(article: Article)
    {
        // The count goes up before endLoadFolder runs; only onSuccess adds to mListFolder.
        ArticlesManager.mFolderEnd++

        //add article to list
        ArticlesManager.mListFolder.add(article)

        //check if thread are all end
        ArticlesManager.endLoadFolder(parentArticle)
    }

    override fun onNoArticle()
    {
        ArticlesManager.mFolderEnd++

        //check if thread are all end
        ArticlesManager.endLoadFolder(parentArticle)
    }

    override fun onError()
    {

        ArticlesManager.mFolderEnd++

        //check if thread are all end
        ArticlesManager.endLoadFolder(parentArticle)
    }
}
