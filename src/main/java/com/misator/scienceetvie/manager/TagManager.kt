/*
 * Sends screen events and the user's identity to Firebase Analytics and also reports screen names
 * to Wysistat. initiateTagManager must run first. Until it does, the instance is null and the safe
 * calls skip every Firebase call without error, but send still reaches Wysistat.
 * connectionManagement copies the AccountManager state into Firebase: the user id and account
 * number when connected, and null for both when not.
 */
package com.misator.scienceetvie.manager

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics
import com.idfr.wysistat.Wysistat
import com.misator.scienceetvie.App

object TagManager {
    const val TAG_SCREEN_HOME = "homepage"
    const val TAG_SCREEN_ARTICLE = "detail"
    const val TAG_SCREEN_RUBRIC = "rubrique"
    const val TAG_SCREEN_BOOKMARK = "favoris"
    const val TAG_SCREEN_SEARCH = "recherche"
    const val TAG_SCREEN_SETTINGS = "parametres"
    const val TAG_SCREEN_LOGIN = "connexion"
    const val TAG_SCREEN_REGISTER = "creation-compte"
    const val TAG_SCREEN_ABOUT = "a_propos"
    const val TAG_SCREEN_GALLERY = "galerie"
    const val TAG_SCREEN_REACT = "reagir"

    private const val USER_PROPERTY_ACCOUNT = "account_number"
    private var mFirebaseAnalytics : FirebaseAnalytics? = null

    fun initiateTagManager(app: Application) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app)
    }

    fun connectionManagement() {
        // Set user Id & other properties
        if (AccountManager.isConnected()) {
            val userId = AccountManager.userId
            val accountNumber = AccountManager.accountNumber

            // Empty values are not sent, so a value set earlier stays in place.
            if (!userId.isNullOrEmpty()) {
                mFirebaseAnalytics?.setUserId(userId)
            }

            if (accountNumber.isNotEmpty()) {
                mFirebaseAnalytics?.setUserProperty(USER_PROPERTY_ACCOUNT, accountNumber)
            }
        } else {
            // Null clears the user id and the account property once the user is no longer
            // connected.
            mFirebaseAnalytics?.setUserId(null)
            mFirebaseAnalytics?.setUserProperty(USER_PROPERTY_ACCOUNT, null)
        }
    }

    fun send(statEvent: StatEvent) {
        // Every event is logged under the SELECT_CONTENT name, with the event's bundle as its
        // parameters.
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, statEvent.params)
        // Sending Wysistat stat as well
        val screenName = statEvent.screenName

        // Wysistat is called only when the bundle holds a screen name, with a new Wysistat object
        // for each send.
        screenName?.let {
            val wysistat = Wysistat(App.getInstance().applicationContext, "WYSISTAT_ACCOUNT_ID", it)
            wysistat.send()
        }
    }
}
