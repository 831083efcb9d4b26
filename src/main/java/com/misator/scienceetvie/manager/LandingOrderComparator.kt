package com.misator.scienceetvie.manager

import com.misator.scienceetvie.objects.Article

/**
 * for use landing page;
 * classe pour effectuer le tri de la page de renvoi interne associé à un article dans la collection "landingPage"
 *
 * construction:
 * @param parentArticle Article pour récupérer la liste associé à l'article
 */
class LandingOrderComparator(private val parentArticle: Article) : Comparator<Article>
{
    /**
     * Orders articles by where their id appears in parentArticle.landingPage, so the sort follows
     * that list's order.
     */
    override fun compare(first: Article, second: Article): Int
    {
        // indexOfFirst returns -1 for an absent id, so such articles sort before all listed ones.
        val index1: Int = parentArticle.landingPage.indexOfFirst{ it.id == first.id }
        val index2: Int = parentArticle.landingPage.indexOfFirst{ it.id == second.id }

        return compareValues(index1, index2)
    }
}
