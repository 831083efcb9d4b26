/*
 * Holds the parsed comments, which are nullable, so callers must handle a missing list.
 */
package com.misator.scienceetvie.models

import com.misator.scienceetvie.objects.Comment

data class CommentResponse(
        val comments: List<Comment>?
)
