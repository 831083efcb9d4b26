/*
 * Holds whether the app should be treated as paying. checkShouldPaid fetches the flag from the
 * server, and shouldPaid reads it. The flag starts false, takes the fetched value on success and
 * falls back to false on error, while Constant.USE_DEV forces true whatever was fetched.
 * isVersionNewer separately compares BuildConfig.VERSION_NAME with a dotted target version.
 */
package com.misator.scienceetvie.manager

import android.util.Log
import com.misator.scienceetvie.BuildConfig
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Paying

object PayingManager {

    private val LOG_TAG = this::class.java.simpleName
    private const val defaultValue : Boolean = false

    /**
     * Volatile so a value written inside a request callback is visible to readers on other
     * threads.
     */
    @Volatile
    private var shouldPaid : Boolean = defaultValue

    fun shouldPaid() : Boolean {
        return if(Constant.USE_DEV) {
            true
        } else {
            shouldPaid
        }
    }

    /**
     * The flag changes only inside these callbacks, so it keeps its previous value until one of
     * them runs.
     */
    fun checkShouldPaid() {
        RetrofitRequest.getPaying(object : RetrofitRequest.ListenerPaying {
            override fun onSuccess(paying: Paying) {
                shouldPaid = paying.paying
            }

            override fun onError() {
                shouldPaid = false
            }
        })
    }

    // Compares the app version with targetVersion, both in "major.minor.patch" form
    private fun isVersionNewer(targetVersion: String): Boolean {
        val currentVersion = BuildConfig.VERSION_NAME
        val currentFirstDot = currentVersion.indexOf('.')
        val targetFirstDot = targetVersion.indexOf('.')

        // A version with no dot cannot be split into parts and counts as not newer.
        if(currentFirstDot == -1 || targetFirstDot == -1) {
            Log.d(LOG_TAG, "Incorrect version format")
            return false
        }

        try {
            val currentFirstNum = currentVersion.substring(0, currentFirstDot).toInt()
            val targetFirstNum = targetVersion.substring(0, targetFirstDot).toInt()

            // The major number decides alone unless both are equal, e.g. 3.0.0 against 2.9.9 is
            // newer.
            if(currentFirstNum < targetFirstNum)
                return false
            else if(currentFirstNum > targetFirstNum)
                return true
            else {
                // lastIndexOf finds the dot before the patch number; for a version with only one
                // dot such as "1.2", it returns the first dot again.
                val currentSecondDot = currentVersion.lastIndexOf('.')
                val targetSecondDot = targetVersion.lastIndexOf('.')

                // Rejects an empty minor part such as "1..2".
                if(currentSecondDot == currentFirstDot + 1 || targetSecondDot == targetFirstDot + 1) {
                    Log.d(LOG_TAG, "Incorrect version format")
                    return false
                }

                val currentSecondNum = currentVersion.substring(currentFirstDot+1, currentSecondDot).toInt()
                val targetSecondNum = targetVersion.substring(targetFirstDot+1, targetSecondDot).toInt()
                if(currentSecondNum < targetSecondNum)
                    return false
                else if(currentSecondNum > targetSecondNum)
                    return true
                else {
                    // Only a strictly greater patch returns true: "2.3.1" against "2.3.0" is
                    // newer, and equal versions give false.
                    val currentThirdNum = currentVersion.substring(currentSecondDot+1).toInt()
                    val targetThirdNum = targetVersion.substring(targetSecondDot+1).toInt()

                    return currentThirdNum > targetThirdNum
                }
            }
        } catch(e: Exception) {
            Log.d(LOG_TAG, "Failed to convert string: " + e.toString())
            return false
        }
    }
}
