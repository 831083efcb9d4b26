/*
 * Splits a comma-separated string into trimmed items, so "a, b ,c" gives a, b and c.
 */
package com.misator.scienceetvie.manager

object TextManager {
    fun extractList(words: String): ArrayList<String> {
        return ArrayList(words.split(",").map { it.trim() })
    }
}
