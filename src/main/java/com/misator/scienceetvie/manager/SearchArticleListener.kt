package com.misator.scienceetvie.manager

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.SearchResult

/**
 * listener for search
 *
 * construction:
 * @param listSearch Liste des articles à jour (mis à jour par le parcour de cette liste)
 * @param listenerSearch Callback à appeler une fois la liste parcouru
 */
internal class SearchArticleListener internal constructor(private val listSearch: List<SearchResult>,
                                                         private val listenerSearch: ArticlesManager.ListenerSearch): RetrofitRequest.ListenerArticle
{


    // Each of the three callbacks increments mSearchEnd once, so success, empty result and error
    // all count toward the total.
    override fun onSuccess(article: Article)
    {
        ArticlesManager.mSearchEnd++

        //add article to list
        ArticlesManager.mListSearch.add(article)

        // Called after both the counter and the list update, so the end check sees this article.
        ArticlesManager.endLoadSearch(listSearch, listenerSearch)
    }

    override fun onNoArticle()
    {
        ArticlesManager.mSearchEnd++
        //check if thread are all end
        ArticlesManager.endLoadSearch(listSearch, listenerSearch)
    }


    override fun onError()
    {
        ArticlesManager.mSearchEnd++
        //check if thread are all end
        ArticlesManager.endLoadSearch(listSearch, listenerSearch)
    }
}
