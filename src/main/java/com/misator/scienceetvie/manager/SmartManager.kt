/*
 * Holds a site id and a page id together with two flags, one to show ads and one to show debug
 * ads, in one process-wide instance. initialize must be called before get; until then get logs a
 * debug message and returns null. Calling initialize again replaces the instance and resets both
 * flags to their defaults.
 */
package com.misator.scienceetvie.manager

import com.misator.scienceetvie.util.MyLog

class SmartManager private constructor(private val mSiteId: Int, private val mPageId : String) {
    companion object {
        private val LOG_TAG = this::class.java.simpleName
        private var mInstance: SmartManager? = null

        fun initialize(siteId: Int, pageId: String) {
            mInstance = SmartManager(siteId, pageId)
        }

        fun get(): SmartManager? {
            if (mInstance == null) {
                MyLog.d(LOG_TAG, "You must initialize SmartManager before use it!")
            }

            return mInstance
        }
    }

    /**
     * Ads are shown and debug ads are hidden until the setters change them.
     */
    private var mShowAd = true
        private var mShowDebugAd: Boolean = false

    fun shouldShowDebugAd(): Boolean {
        return mShowDebugAd
    }

    fun showDebugAd(value: Boolean) {
        mShowDebugAd = value
    }

    fun showAd(showAd: Boolean) {
        mShowAd = showAd
    }

    fun showAd(): Boolean {
        return mShowAd
    }

    internal fun siteId(): Int {
        return mSiteId
    }

    internal fun pageId(): String {
        return mPageId
    }
}
