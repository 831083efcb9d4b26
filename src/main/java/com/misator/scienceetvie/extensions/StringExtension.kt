package com.misator.scienceetvie.extensions

import android.os.Build
import android.text.Html

internal fun String.fromHtmlToText(): CharSequence =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
            else -> Html.fromHtml(this)
        }

/**
 * Returns empty when startIndex is at or past the end or endIndex is negative. A negative start is
 * read as 0, and an end past the text as its length.
 */
internal fun CharSequence.subSequenceSafe(startIndex: Int, endIndex: Int): CharSequence =
        if ((startIndex < this.length) and (endIndex >= 0)) subSequence(
                if (startIndex < 0) 0 else startIndex,
                if (endIndex >= this.length) this.length else endIndex
        )
        else ""
