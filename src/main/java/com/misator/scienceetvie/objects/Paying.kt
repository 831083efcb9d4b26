/*
 * Holds two version strings and a paying flag decoded by Moshi, with defaults for missing keys.
 */
package com.misator.scienceetvie.objects

import com.squareup.moshi.Json

data class Paying(
        @Json(name = "older_version") val olderVersion: String = "",
        @Json(name = "current_version") val currentVersion: String = "",
        val paying: Boolean = false
)
