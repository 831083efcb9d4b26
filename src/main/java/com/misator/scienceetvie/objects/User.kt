/*
 * Holds a customer string and an account number mapped from the account_number key.
 */
package com.misator.scienceetvie.objects

import com.squareup.moshi.Json

data class User(
        val customer: String = "",
        @Json(name = "account_number") val accountNumber: String = ""
)
