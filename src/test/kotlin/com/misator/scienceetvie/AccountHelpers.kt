package com.misator.scienceetvie

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.views.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Helpers of the account, settings, push and rule tests. */
fun prefs(): SharedPreferences = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

/**
 * Activities of earlier tests are never destroyed, so their observers stay on AccountManager's connection LiveData
 * and would take its one-shot events first: drop them, and any event left unread.
 */
fun forgetEarlierScreens() {
    val live = AccountManager.connectSuccess
    val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (observers.get(live) as Iterable<Map.Entry<Observer<Any>, Any>>).map { it.key }.forEach { live.removeObserver(it) }
    live.value?.contentIfNotHandled
}

/** Runs [action] and gives the answer of the connection event it posts (a new event: the last one may hold the same answer). */
fun AppTest.connectAnswer(action: () -> Unit): AccountManager.ConnectionSuccess? {
    val before = AccountManager.connectSuccess.value
    action()
    idleUntil { AccountManager.connectSuccess.value !== before }
    return AccountManager.connectSuccess.value?.takeIf { it !== before }?.peekContent()
}

/** Message of the last android.app.AlertDialog shown. */
fun lastDialogMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

/** Taps OK on the last android.app.AlertDialog shown. */
fun okOnLastDialog() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

/** HTML the web view was last given through loadDataWithBaseURL. */
fun WebView.loadedHtml(): String? = shadowOf(this).lastLoadDataWithBaseURL?.data

/**
 * Lets the article requests still running end, then forgets them. A request left running by an earlier test would
 * otherwise answer in a later one, where RetrofitRequest.cleanCallArticle's cancel of it makes the home listener
 * cancel that test's own requests too.
 */
fun AppTest.settle() {
    @Suppress("UNCHECKED_CAST")
    val calls = RetrofitRequest::class.java.getDeclaredField("listCallArticle").apply { isAccessible = true }.get(null) as MutableList<Any>
    idleUntil(3000) { calls.isEmpty() }
    calls.clear()
}

/** MainActivity with its drawer fragment in place. */
fun AppTest.mainWithDrawer(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idleUntil { main.supportFragmentManager.findFragmentById(R.id.nav_container) != null }
    return main
}

/** Taps the drawer's settings button and returns the fragment that replaces the rubric list. */
fun AppTest.openSettings(main: MainActivity): Fragment? {
    main.findViewById<View>(R.id.nav_header_settings).performClick()
    idleUntil { main.supportFragmentManager.findFragmentById(R.id.nav_container)?.javaClass?.simpleName == "SettingsFragment" }
    return main.supportFragmentManager.findFragmentById(R.id.nav_container)
}
