/*
 * One search hit; defaults fill any missing JSON keys, such as id -1.
 */
package com.misator.scienceetvie.objects

data class SearchResult(
        val id: Int = -1,
        val published: String = "",
        val headline: String = "",
        val link: String = "",
        val summary: String = "",
        val preview: String = "",
        val rubric: String = "",
        val type: String = ""
)
