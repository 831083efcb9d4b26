package com.misator.scienceetvie.manager

import com.misator.scienceetvie.objects.Article

/**
 * for use landing page;
 * classe pour effectuer le tri de la page de renvoi interne associé à un article dans la collection "landingPage"
 *
 * construction:
 * @param articleInlined Article pour récupérer la liste associé à l'article
 */
class LandingOrderComparator(private val articleInlined: Article) : Comparator<Article>
{
    /**
     * Orders articles by where their id appears in articleInlined.landingPage, so the sort follows
     * that list's order.
     */
    override fun compare(o: Article, o1: Article): Int
    {
        // indexOfFirst returns -1 for an absent id, so such articles sort before all listed ones.
        val index1: Int = articleInlined.landingPage.indexOfFirst{ it.id == o.id }
        val index2: Int = articleInlined.landingPage.indexOfFirst{ it.id == o1.id }

        return compareValues(index1, index2)
    }
}
