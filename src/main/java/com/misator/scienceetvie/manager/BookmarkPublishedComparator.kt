/*
 * Sorts articles by published value, descending, by passing second before first to compareValues.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.objects.Article

class BookmarkPublishedComparator : Comparator<Article>
{
    override fun compare(first: Article, second: Article): Int
    {
        // most recent first
        return compareValues(second.published, first.published)
    }
}
