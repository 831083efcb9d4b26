/*
 * Rubric list parsed from getRubrics, which is nullable when the response omits it.
 */
package com.misator.scienceetvie.models

import com.misator.scienceetvie.objects.Rubric

data class RubricResponse(
        val list: List<Rubric>?
)
