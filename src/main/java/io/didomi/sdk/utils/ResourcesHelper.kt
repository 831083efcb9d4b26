/*
 * Looks up string resources in the app's package under a didomi_ prefix for a requested language.
 * It keeps a second Resources object, built from the base one, with that language's locale. Each
 * lookup rebuilds it only when the requested language differs from the last one applied.
 */
package io.didomi.sdk.utils

import android.content.res.Configuration
import android.content.res.Resources

import io.didomi.sdk.ContextHelper

import java.util.Locale

class ResourcesHelper(
    private val baseResources: Resources,
    contextHelper: ContextHelper,
    language: String?
) {

    private val packageName = contextHelper.getPackageName()
    private lateinit var localizedResources: Resources
    private var currentLanguage: String? = null

    init {
        applyLanguage(language)
    }

    private fun applyLanguage(language: String?) {
        val configuration = Configuration(baseResources.configuration)
        if (!language.isNullOrEmpty()) {
            configuration.locale = Locale(language)
        } else {
            configuration.locale = Locale.getDefault()
        }
        localizedResources = Resources(
            baseResources.assets,
            baseResources.displayMetrics,
            configuration
        )
        // Stores the locale's normalized code, so a null or differently cased argument does not
        // match it in getStringResourceByName and causes a rebuild on each call.
        currentLanguage = configuration.locale.language
    }

    fun getStringResourceByName(resourceName: String?, language: String?): String? {
        if (language != currentLanguage) {
            applyLanguage(language)
        }
        val id = localizedResources.getIdentifier("didomi_${resourceName}", "string", packageName)
        // getIdentifier returns 0 when no such resource exists, which yields null here.
        return if (id != 0) localizedResources.getString(id) else null
    }
}
