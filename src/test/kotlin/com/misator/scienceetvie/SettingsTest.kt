/*
 * Drives the app through Robolectric and checks what reaches the replaced SDKs and the screens:
 * the font choice reaching the article's HTML, the push switch, the about page, contact mails,
 * screen statistics and consent. The SDK stubs record calls in public static fields such as
 * `Batch.Push.notificationsType`, `FirebaseAnalytics.loggedEvents` and `Wysistat.sentPages`, and
 * the tests read those records. Those records and the consent singleton outlive a single test, so
 * tests clear or reset what they read first. `settle()` brackets every test.
 */
package com.misator.scienceetvie

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.batch.android.Batch
import com.batch.android.PushNotificationType
import com.google.firebase.analytics.FirebaseAnalytics
import com.idfr.wysistat.Wysistat
import com.misator.scienceetvie.manager.DidomiManager
import com.misator.scienceetvie.views.activities.AboutActivity
import com.misator.scienceetvie.views.activities.ArticleActivity
import com.misator.scienceetvie.views.activities.ContactUsActivity
import com.misator.scienceetvie.views.activities.LauncherActivity
import com.misator.scienceetvie.views.activities.MainActivity
import com.misator.scienceetvie.views.view.SettingsFontView
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.EnumSet

/** Jobs 13-15, 17 and 18: settings, about page, contact, statistics, consent. */
class SettingsTest : AppTest() {

    /**
     * The same `settle()` runs before and after every test in this class, so each test starts
     * from, and leaves behind, the state it produces.
     */
    @Before @After fun quiet() = settle()

    @Test fun largeFontReachesTheArticleAndPushSwitchCallsBatch() {
        // Removing fontsize starts from the app's default, so the LARGE id read below can only
        // come from the click.
        prefs().edit().remove("fontsize").commit()
        val main = follow(Robolectric.buildActivity(LauncherActivity::class.java).setup().get(), MainActivity::class.java)
        val home = main.findViewById<RecyclerView>(R.id.main_recycler)
        // `idleUntil` gives whether the condition came true; the home list must hold rows before
        // the first one is tapped.
        assertTrue(idleUntil { (home.adapter?.itemCount ?: 0) > 0 })

        val settings = openSettings(main)!!.requireView()
        settings.findViewById<View>(R.id.fragment_settings_font_large).performClick()
        assertEquals(SettingsFontView.FontSize.LARGE.id, prefs().getInt("fontsize", 0))
        // Choosing large must uncheck medium, so the font rows behave as one choice.
        assertFalse(settings.findViewById<SettingsFontView>(R.id.fragment_settings_font_medium).mIsChecked)
        val push = settings.findViewById<SwitchCompat>(R.id.fragment_settings_push)
        push.performClick()
        // The Batch stub keeps only the last set asked for. The first click must ask for all four
        // kinds and the second for `NONE`, so the switch starts off here.
        assertEquals(EnumSet.of(PushNotificationType.ALERT, PushNotificationType.LIGHTS, PushNotificationType.SOUND,
            PushNotificationType.VIBRATE), Batch.Push.notificationsType)
        push.performClick()
        assertEquals(EnumSet.of(PushNotificationType.NONE), Batch.Push.notificationsType)

        laterTap()
        holderAt(home, 0).itemView.performClick()
        val web = follow(main, ArticleActivity::class.java).findViewById<WebView>(R.id.fragment_article_webview)
        // The loaded HTML is read only once present. The body class font-large shows the stored
        // fontsize reached the article page.
        assertTrue(idleUntil { web.loadedHtml() != null })
        assertTrue(web.loadedHtml()!!.contains("<body class=\"font-large\">"))
    }

    @Test fun aboutRowShowsItsHtmlUnderItsTitleAndUpCloses() {
        val main = mainWithDrawer()
        openSettings(main)!!.requireView().findViewById<View>(R.id.fragment_settings_about).performClick()
        val about = follow(main, AboutActivity::class.java)
        assertEquals(about.getString(R.string.fragment_settings_about), about.findViewById<Toolbar>(R.id.activity_about_toolbar).title.toString())
        // The web view must hold exactly the text of `about.html`, read here from the same assets.
        assertEquals(about.assets.open("about.html").bufferedReader().readText(),
            about.findViewById<WebView>(R.id.activity_about_webview).loadedHtml())
        // `android.R.id.home` is the toolbar's up button; clicking it must finish the page.
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }

    @Test fun contactTopicsEachStartAMailChooser() {
        val main = mainWithDrawer()
        openSettings(main)!!.requireView().findViewById<View>(R.id.fragment_settings_contact).performClick()
        val contact = follow(main, ContactUsActivity::class.java)
        // Each button maps to a French topic word, and the subject joins app name, version and
        // topic: for the bug button, app_name + " - 2.5.2 - Bug". The version is written into the
        // assertion, so a new version name breaks it.
        mapOf(R.id.contact_other_bug to "Bug", R.id.contact_ask_info to "Renseignement",
            R.id.contact_give_avis to "Avis", R.id.contact_purpose_idear to "Idée").forEach { (id, topic) ->
            contact.findViewById<View>(id).performClick()
            // `nextStartedActivity` consumes the recorded intent, so each pass of the loop sees
            // only the chooser its own click started.
            val chooser = shadowOf(contact).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser carries the `ACTION_SEND` mail in `EXTRA_INTENT`, as
            // `Intent.createChooser` builds it.
            val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, mail.action)
            assertEquals(contact.getString(R.string.app_name) + " - 2.5.2 - " + topic, mail.getStringExtra(Intent.EXTRA_SUBJECT))
            val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
            // The body is passed as the failure message, so a failing run prints the whole mail
            // text.
            assertTrue(body, body.contains("Device: ") && body.contains("Version Android: " + Build.VERSION.RELEASE))
        }
        // without a network the mail is still written
        shadowOf(contact.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        contact.findViewById<View>(R.id.contact_other_bug).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(contact).nextStartedActivity.action)
    }

    @Test fun screenEventsReachAnalyticsAndWysistat() {
        // These stub records are static and outlive a test, so they are emptied first;
        // `containsAll` then tolerates other events logged on the way.
        FirebaseAnalytics.loggedEvents.clear()
        Wysistat.sentPages.clear()
        openSettings(mainWithDrawer())
        // Each event becomes "name:screen_name", for instance "select_content:parametres" once the
        // settings screen shows.
        val events = FirebaseAnalytics.loggedEvents.map { it.first + ":" + it.second.getString("screen_name") }
        assertTrue(events.toString(), events.containsAll(listOf("select_content:homepage", "select_content:parametres")))
        assertTrue(Wysistat.sentPages.containsAll(listOf("homepage", "parametres")))
    }

    @Test fun appStartsConsentAndTheNoticeAnswerIsKept() {
        // Without the first-call flag, start-up behaves as on a first launch and sets up consent
        // again.
        prefs().edit().remove(DidomiManager.PREF_FIRST_CALL_DIDOMI).commit()
        Robolectric.buildActivity(ContactUsActivity::class.java).setup()
        val ready = App::class.java.getDeclaredField("mConsentReady").apply { isAccessible = true }
        // The consent stub runs its ready callbacks posted on the main looper after `initialize`,
        // so the flag turns true only while the looper is idled.
        assertTrue(idleUntil { ready.getBoolean(App.instance) })
        // The reader closes the notice: the consent SDK tells the listener this App registered.
        @Suppress("UNCHECKED_CAST")
        val listeners = Didomi::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(Didomi.getInstance()) as List<EventListener>
        // The stub singleton shows and hides its notice only once per process and keeps every
        // listener ever added. The test therefore calls the latest listener itself, and the answer
        // must then be stored as the first call done.
        listeners.last().hideNotice(HideNoticeEvent())
        assertTrue(DidomiManager.isFirstCallDone(App.instance))
    }
}
