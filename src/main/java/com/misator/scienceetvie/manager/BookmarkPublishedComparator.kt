package com.misator.scienceetvie.manager

import com.misator.scienceetvie.objects.Article

class BookmarkPublishedComparator : Comparator<Article>
{
    /**
     * Arguments are swapped so that articles with later published values come first.
     */
    override fun compare(o: Article, o1: Article): Int
    {
        // most recent first
        return compareValues(o1.published, o.published)
    }
}
