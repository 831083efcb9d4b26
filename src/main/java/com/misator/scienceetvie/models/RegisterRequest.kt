/*
 * JSON body for postAccountRegister, where Json renames numberSub and postCode to number_sub and
 * postal_code.
 */
package com.misator.scienceetvie.models

import com.squareup.moshi.Json

data class RegisterRequest (
        @Json(name = "number_sub") val numberSub: String,
        @Json(name = "postal_code") val postCode: String,
        val email: String,
        val password: String
)
