/*
 * Wraps the Didomi consent SDK singleton. initDidomi starts the SDK with the application context
 * and a remote config, then routes its ready and consent events to one InitDidomiListener.
 * showNotice and showPreferences attach the SDK UI to an activity, and a boolean in the
 * "app_prefs" shared preferences records whether the first consent call has happened.
 */
package com.misator.scienceetvie.manager

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.misator.scienceetvie.App
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.ShowNoticeEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.functionalinterfaces.DidomiCallable

object DidomiManager {

    private val LOG_TAG = DidomiManager::class.java.simpleName
    val PREF_FIRST_CALL_DIDOMI = "PREF_FIRST_CALL_DIDOMI"

    private fun getDidomiInstance(): Didomi {
        return Didomi.getInstance()
    }

    fun initDidomi(listener: InitDidomiListener) {
        Log.d(LOG_TAG, "initDidomi - start")
        try {
            Log.d(LOG_TAG, "initDidomi - try start")
            getDidomiInstance().initialize(
                App.instance, // Application
                "YOUR_DIDOMI_API_KEY", // API KEY
                null,
                "https://config.example/cmp/didomi_config-132light.json",
                null
            )

            // onInit is triggered from the SDK's ready callback rather than inline, so the
            // listener cannot assume it has run when initDidomi returns.
            getDidomiInstance().onReady(object : DidomiCallable<Exception?> {
                override fun call() {
                    Log.d(LOG_TAG, "initDidomi - onReady")
                    listener.onInit()
                }
            })

            // A consent change and the notice being hidden both call getDatas; showing the notice
            // only logs.
            getDidomiInstance().addEventListener(object : EventListener() {
                override fun consentChanged(event: ConsentChangedEvent?) {
                    Log.d(LOG_TAG, "Didomi - EventListener : consentChanged")
                    listener.getDatas()
                }

                override fun hideNotice(event: HideNoticeEvent?) {
                    Log.d(LOG_TAG, "Didomi - EventListener : hideNotice")
                    listener.getDatas()
                }

                override fun showNotice(event: ShowNoticeEvent?) {
                    Log.d(LOG_TAG, "Didomi - EventListener : showNotice")
                }
            })

            Log.d(LOG_TAG, "initDidomi - try end")
        } catch (e: Exception) {
            Log.d(LOG_TAG, "initDidomi - Exception : " + e.message)
            e.printStackTrace()
            listener.OnError()
        }
        Log.d(LOG_TAG, "initDidomi - end")
    }

    fun showNotice(activity: AppCompatActivity) {
        // Only calls setupUI on the activity; whether a notice appears is left to the SDK.
        getDidomiInstance().setupUI(activity)
    }

    fun showPreferences(activity: AppCompatActivity) {
        // setupUI runs before showPreferences so the SDK has the activity attached; a
        // DidomiNotReadyException is printed and otherwise ignored.
        getDidomiInstance().setupUI(activity)
        try {
            getDidomiInstance().showPreferences(activity)
        } catch (e: DidomiNotReadyException) {
            e.printStackTrace()
        }
    }

    fun firstCallDone(context: Context) {
        val editor = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
        editor.putBoolean(PREF_FIRST_CALL_DIDOMI, true)
        editor.apply()
    }

    /**
     * Returns false until firstCallDone has written the flag into the same "app_prefs" file.
     */
    fun isFirstCallDone(context: Context): Boolean {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        return prefs.getBoolean(PREF_FIRST_CALL_DIDOMI, false)
    }

    interface InitDidomiListener {
        fun onInit()
        fun getDatas()
        fun OnError()
    }
}
