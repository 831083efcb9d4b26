/*
 * Describes a rubric decoded by Moshi, with an icon type derived from its id.
 */
package com.misator.scienceetvie.objects

import com.misator.scienceetvie.manager.RubricsManager
import com.squareup.moshi.Json

data class Rubric(
        val id: Long = -1L,
        val name: String = "",
        val url: String = "",
        val external: Boolean = false,
        @Json(name = "icon") val iconUrl: String = ""
) {
    @Transient
    val iconType = RubricsManager.RubricType.fromLong(id)
}
