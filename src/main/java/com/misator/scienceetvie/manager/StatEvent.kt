/*
 * Builds an analytics parameter Bundle, normalizing the screen name and numbered dimension values
 * before storing them. Each setter returns the same event so calls can be chained, and
 * getScreenEvent creates an event carrying only a screen name.
 */
package com.misator.scienceetvie.manager

import android.os.Bundle
import java.text.Normalizer
import java.util.Locale
import kotlin.text.Regex

class StatEvent {
    companion object {
        fun getScreenEvent(screenName: String): StatEvent {
            val event = StatEvent()
            event.setScreenName(screenName)
            return event
        }
    }

    val params: Bundle = Bundle()

    val screenName: String?
        get() = params.getString("screen_name")

    fun setScreenName(screenName: String): StatEvent {
        params.putString("screen_name", getFormattedName(screenName))

        return this
    }

    fun addDimension(dimensionIndex: Int, value: String?): StatEvent {
        // The key is "dimension" followed by the index, so index 3 is stored under "dimension3".
        params.putString("dimension" + dimensionIndex, getFormattedName(value))

        return this
    }

    private fun removeAccent(source: String): String {
        val normalized = Normalizer.normalize(source, Normalizer.Form.NFD)
        // NFD splits accented letters into a base letter plus a mark from this combining range, so
        // removing the mark turns "é" into "e".
        val pattern = Regex("[\u0300-\u036f]")

        return normalized.replace(pattern, "")
    }

    /**
     * Null becomes an empty string. For "Santé Publique!" the steps give "santé publique!", then
     * "sante publique!", then "sante-publique-": each character outside [a-zA-Z0-9_] becomes one
     * hyphen, and the result is cut to 100 characters.
     */
    private fun getFormattedName(name: String?): String {
        return if (name == null) {
            ""
        } else {
            var formattedName = name.lowercase(Locale.getDefault())
            formattedName = removeAccent(formattedName)
            formattedName = Regex("[^\\w]").replace(formattedName, "-")
            if (formattedName.length > 100) {
                formattedName = formattedName.substring(0, 100)
            }

            formattedName
        }
    }
}
