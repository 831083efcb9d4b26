/*
 * Search results from getSearchResult, where the list may be null.
 */
package com.misator.scienceetvie.models

import com.misator.scienceetvie.objects.SearchResult

data class SearchResponse(
        val list: List<SearchResult>?
)
