/*
 * Loads bundled HTML assets as UTF-8 strings. Each page is read on first access through its lazy
 * property and then cached for the life of the process. A failed open logs the asset name and
 * yields null, and that null is cached too, so callers must handle a missing page.
 */
package com.misator.scienceetvie.manager

import android.util.Log
import com.misator.scienceetvie.App
import java.io.IOException
import java.io.InputStream

object HtmlManager {

    private val LOG_TAG = this::class.java.simpleName

    val mHtmlArticle : String? by lazy {
        loadAssetTextAsString("article.html")
    }

    val mHtmlRgpd : String? by lazy {
        loadAssetTextAsString("rgpd.html")
    }

    val mHtmlRgpdTablet : String? by lazy {
        loadAssetTextAsString("rgpd_tablet.html")
    }

    val mHtmlAbout : String? by lazy {
        loadAssetTextAsString("about.html")
    }

    private fun loadAssetTextAsString(name: String): String? {
        val inputStream: InputStream

        try {
            inputStream = App.instance.assets.open(name)
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Error opening asset " + name)
            return null
        }

        // Reads the whole asset into memory; use closes the reader whether reading finishes or
        // throws, and a read error is not caught here but propagates to whoever first touches the
        // lazy property.
        val htmlAsString = inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }

        try {
            inputStream.close()
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Error closing asset " + name)
        }

        return htmlAsString
    }
}
