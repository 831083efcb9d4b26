/*
 * Result of postAccountRight, holding a rights flag and the user, both declared non-null.
 */
package com.misator.scienceetvie.models

import com.misator.scienceetvie.objects.User

data class RightResponse (
        val rights: Boolean,
        val user: User
)
