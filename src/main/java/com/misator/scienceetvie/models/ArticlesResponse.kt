package com.misator.scienceetvie.models

import com.misator.scienceetvie.objects.Article

/**
 * Data class for response parsing
 */
data class ArticlesResponse(
        val list: List<Article>?
)
