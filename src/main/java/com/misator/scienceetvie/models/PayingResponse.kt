/*
 * Wraps the paying object from getPaying, which is nullable, so check it before use.
 */
package com.misator.scienceetvie.models

import com.misator.scienceetvie.objects.Paying

data class PayingResponse (
        val paying: Paying?
)
