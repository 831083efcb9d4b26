/*
 * JSON body for postAccountForgotten, which carries only the email field.
 */
package com.misator.scienceetvie.models

data class ForgottenRequest (
        val email: String
)
