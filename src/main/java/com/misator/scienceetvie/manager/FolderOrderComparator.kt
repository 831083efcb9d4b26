package com.misator.scienceetvie.manager

import com.misator.scienceetvie.objects.Article

/**
 * for use folders;
 * classe pour effectuer le tri des dossiers associé à un article dans la collection "folders"
 *
 * construction:
 * @param parentArticle Article pour récupérer la liste des dossiers associé à l'article
 */
class FolderOrderComparator(private val parentArticle: Article) : Comparator<Article>
{
    /**
     * Orders articles by where their id appears in parentArticle.folders, so the sort follows
     * that list's order.
     */
    override fun compare(first: Article, second: Article): Int
    {
        // indexOfFirst returns -1 for an absent id, so such articles sort before all listed ones.
        val index1: Int = parentArticle.folders.indexOfFirst{ it.id == first.id }
        val index2: Int = parentArticle.folders.indexOfFirst{ it.id == second.id }

        return compareValues(index1, index2)
    }
}
