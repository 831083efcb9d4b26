/*
 * Wraps a Smart ad server interstitial view. loadAd either requests an ad with this object as the
 * response handler, or calls the listener's onAdClosed at once when SmartManager is absent or says
 * not to show ads. The same callback also fires when loading fails and when the view reports a
 * state change of type 2. Callers can therefore treat onAdClosed as the single signal to continue.
 * Key-up events reach the view through handleKeyUpEvent.
 */
package com.misator.scienceetvie.views.view

import android.content.Context
import android.view.KeyEvent

import com.misator.scienceetvie.manager.SmartManager
import com.misator.scienceetvie.util.MyLog
import com.smartadserver.android.library.SASInterstitialView
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.ui.SASAdView

class SmartInterstitial(context: Context, private val mListener: Listener) :
    SASAdView.AdResponseHandler {

    /**
     * Receives the one callback the caller waits on, whether an ad was shown, skipped or failed.
     */
    interface Listener {
        fun onAdClosed()
    }

    private val mInterstitialView = SASInterstitialView(context)

    private val LOG_TAG = javaClass.simpleName

    init {
        mInterstitialView.addStateChangeListener(object : SASAdView.OnStateChangeListener {
            override fun onStateChanged(event: SASAdView.StateChangeEvent) {
                when (event.type) {
                    2 -> {
                        mListener.onAdClosed()
                    }
                }
            }
        })
    }

    fun loadAd(siteId: Int, pageId: String, formatId: Int) {
        val smartmanager = SmartManager.get()

        if (smartmanager != null) {
            if (smartmanager.showAd()) {
                // The debug branch ignores the caller's arguments and uses fixed ids instead.
                if (smartmanager.shouldShowDebugAd()) {
                    mInterstitialView.loadAd(
                        35176,
                        "(news_activity)",
                        12167,
                        true,
                        "",
                        this
                    )
                } else {
                    mInterstitialView.loadAd(siteId, pageId, formatId, true, "", this)
                }
            } else {
                mListener.onAdClosed()
            }
        } else {
            mListener.onAdClosed()
        }
    }

    override fun adLoadingCompleted(sasAdElement: SASAdElement) {
        MyLog.d(LOG_TAG, "SmartInterstitial adLoadingCompleted")
    }

    override fun adLoadingFailed(e: Exception) {
        MyLog.d(LOG_TAG, "SmartInterstitial adLoadingFailed")
        e.printStackTrace()
        mListener.onAdClosed()
    }

    fun handleKeyUpEvent(keyCode: Int, event: KeyEvent) {
        mInterstitialView.handleKeyUpEvent(keyCode, event)
    }
}
