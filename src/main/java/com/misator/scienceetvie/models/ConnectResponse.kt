/*
 * Parsed connect or register result, with Json mapping the auth_token and expire_at keys.
 */
package com.misator.scienceetvie.models

import com.squareup.moshi.Json

data class ConnectResponse (
        @Json(name = "auth_token") val authToken: String,
        @Json(name = "expire_at") val expireAt: String
)
