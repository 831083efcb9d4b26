/*
 * JSON body for postAccountConnect, serialised as the email and password fields.
 */
package com.misator.scienceetvie.models

data class ConnectRequest (
        val email: String,
        val password: String
)
