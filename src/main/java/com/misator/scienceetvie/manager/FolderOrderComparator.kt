package com.misator.scienceetvie.manager

import com.misator.scienceetvie.objects.Article

/**
 * for use folders;
 * classe pour effectuer le tri des dossiers associé à un article dans la collection "folders"
 *
 * construction:
 * @param articleInlined Article pour récupérer la liste des dossiers associé à l'article
 */
class FolderOrderComparator(private val articleInlined: Article) : Comparator<Article>
{
    /**
     * Orders articles by where their id appears in articleInlined.folders, so the sort follows
     * that list's order.
     */
    override fun compare(o: Article, o1: Article): Int
    {
        // indexOfFirst returns -1 for an absent id, so such articles sort before all listed ones.
        val index1: Int = articleInlined.folders.indexOfFirst{ it.id == o.id }
        val index2: Int = articleInlined.folders.indexOfFirst{ it.id == o1.id }

        return compareValues(index1, index2)
    }
}
