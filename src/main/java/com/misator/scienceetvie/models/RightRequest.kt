/*
 * Body for postAccountRight, which sends the token under the JSON key auth_token.
 */
package com.misator.scienceetvie.models

import com.squareup.moshi.Json

data class RightRequest (
        @Json(name = "auth_token") val token: String
)
