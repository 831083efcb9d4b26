/*
 * Groups stateless Android helpers: reading the active network info, building a readable device
 * name, reading the app's version name, and opening a link in a Custom Tab with an optional share
 * item and toolbar color.
 */
package com.misator.scienceetvie.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorRes
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

object AppUtils {


    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Avoids repeating the maker: maker Foo with model Foo X1 gives Foo X1, and model X1
            // gives Foo X1. The check is case-sensitive.
            return if (model.startsWith(manufacturer)) {
                model
            } else manufacturer + " " + model
        }

    /**
     * Returns an empty string when the app's own package cannot be found.
     */
    fun getVersion(context: Context) : String{
        var version = ""
        try {
            val info = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_CONFIGURATIONS)
            version = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version

    }

    fun openBrowser(context: Context,uri: Uri,shareable: Boolean = false,@ColorRes toolbarColor : Int? = null){
        val builder = CustomTabsIntent.Builder()
        if (shareable) {
            builder.addDefaultShareMenuItem()
        }
        // toolbarColor is a color resource id, resolved through the context to a color value
        // before the tab is built.
        toolbarColor?.let {
            builder.setToolbarColor(ContextCompat.getColor(context, it))
        }

        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(context, uri)
    }
}
