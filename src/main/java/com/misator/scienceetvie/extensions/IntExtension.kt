/*
 * Multiplies an integer by the system display density or font-scaled density, truncating to whole
 * pixels.
 */
package com.misator.scienceetvie.extensions

import android.content.res.Resources

internal fun Int.toDp(): Int =
        (this * Resources.getSystem().displayMetrics.density).toInt()

internal fun Int.toSp(): Int =
        (this * Resources.getSystem().displayMetrics.scaledDensity).toInt()
