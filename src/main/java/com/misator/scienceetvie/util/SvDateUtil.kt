/*
 * Formats one calendar instant, taken when the object is first initialized, as a year-month-day
 * string or a month-and-year label in the device locale. Any failure gives an empty string.
 */
package com.misator.scienceetvie.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object SvDateUtil {
    private val mCalendar : Calendar? = try {
        Calendar.getInstance()
    }catch (e : Exception){
        null
    }

    val todayDate : String get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return try {
            // Falls back to the epoch when no calendar was created.
            sdf.format(Date(mCalendar?.timeInMillis ?: 0))
        }catch (e : Exception){
            ""
        }
    }

    val magDate : String get() {
        val sdf = SimpleDateFormat("MMM yyyy", Locale.getDefault())
        return try {
            sdf.format(Date(mCalendar?.timeInMillis ?: 0))
        }catch (e : Exception){
            ""
        }
    }
}
