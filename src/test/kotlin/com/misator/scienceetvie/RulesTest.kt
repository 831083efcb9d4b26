/*
 * Checks small app rules under Robolectric. JSON nulls must decode to default values through the
 * app's own Moshi instance, and `subSequenceSafe` must clamp its end index. A state bundle saved
 * long enough ago must send the app back to its launcher. Dates must format in the default locale
 * and time zone. The date test changes the JVM defaults and a shared calendar, and puts all three
 * back in `finally`.
 */
package com.misator.scienceetvie

import android.content.Intent
import android.os.Bundle
import com.misator.scienceetvie.extensions.subSequenceSafe
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Rubric
import com.misator.scienceetvie.objects.SearchResult
import com.misator.scienceetvie.util.SvDateUtil
import com.misator.scienceetvie.views.activities.ContactUsActivity
import com.misator.scienceetvie.views.activities.LauncherActivity
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Rules: the Moshi null adapters, subSequenceSafe, BaseActivity.shouldRestart, SvDateUtil's and Article's date formats. */
class RulesTest : AppTest() {

    @Test fun jsonNullsReadAsDefaults() {
        // `get(null)` reads a static field, so the adapters tested are the ones the app's requests
        // decode with, not a fresh Moshi.
        val moshi = RetrofitRequest::class.java.getDeclaredField("moshi").apply { isAccessible = true }.get(null) as Moshi
        // A null id becomes -1, a null name "" and a null external false, while the non-null url
        // passes through unchanged; the whole decoded object must equal this one.
        assertEquals(Rubric(-1, "", "http://www.mag-portal.example/feed/list/x", false),
            moshi.adapter(Rubric::class.java).fromJson("""{"id":null,"name":null,"url":"http://www.mag-portal.example/feed/list/x","external":null}"""))
        assertEquals(-1, moshi.adapter(SearchResult::class.java).fromJson("""{"id":null}""")!!.id)
        val article = moshi.adapter(Article::class.java).fromJson("""{"id":"2001","title":null,"published":"1735000000"}""")!!
        assertEquals("2001", article.id)
        assertEquals("", article.title)
    }

    @Test fun subSequenceSafeKeepsTheLastCharacter() {
        // An end of 7 equals the length of "La Lune", so the final "e" must be kept. An end of 100
        // lies past the text and still gives "Lune" without throwing.
        assertEquals("Lune", "La Lune".subSequenceSafe(3, 7).toString())
        assertEquals("Lune", "La Lune".subSequenceSafe(3, 100).toString())
    }

    @Test fun stateSavedOverTwoSecondsAgoRestartsTheApp() {
        val saved = Bundle()
        // A freshly saved bundle must restore normally: the layout is inflated and no other
        // activity is started.
        Robolectric.buildActivity(ContactUsActivity::class.java).setup().saveInstanceState(saved)
        val recreated = Robolectric.buildActivity(ContactUsActivity::class.java).create(saved).get()
        assertNotNull(recreated.findViewById(R.id.activity_contact_us_toolbar))
        assertNull(shadowOf(App.instance).nextStartedActivity)

        // With on_save_time backdated by 3000 ms, the same activity must start `LauncherActivity`
        // with `FLAG_ACTIVITY_CLEAR_TASK`, finish, and skip inflating its toolbar.
        saved.putLong("on_save_time", System.currentTimeMillis() - 3000)
        val stale = Robolectric.buildActivity(ContactUsActivity::class.java).create(saved).get()
        val restart = shadowOf(App.instance).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(stale.isFinishing)
        assertNull(stale.findViewById(R.id.activity_contact_us_toolbar))
    }

    @Test fun datesFormatInTheDeviceLocale() {
        val locale = Locale.getDefault()
        val zone = TimeZone.getDefault()
        // `todayDate` and `magDate` are checked against this shared `SvDateUtil` calendar, so
        // setting its time fixes "today"; its previous time is restored afterwards.
        val calendar = SvDateUtil::class.java.getDeclaredField("mCalendar").apply { isAccessible = true }.get(SvDateUtil) as Calendar
        val now = calendar.timeInMillis
        try {
            // A French locale and the UTC zone make the output fixed: French month names and hour
            // 00, whatever the machine's settings.
            Locale.setDefault(Locale.FRANCE)
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            // 1735000000 s is 24 December 2024 at 00:26:40 UTC.
            val article = Article(published = "1735000000")
            assertEquals("Le 24 décembre 2024 à 00h26", article.formattedTimeDetail)
            assertEquals("20241224", article.getFormattedTagTime())
            assertEquals("décembre 2024", article.formattedMagazineTime)
            // A published value that is not a number, or a default Article, gives an empty string
            // rather than an exception.
            assertEquals("", Article(published = "demain").formattedTimeDetail)
            assertEquals("", Article().formattedMagazineTime)

            // 1735603200000 ms is 31 December 2024 at 00:00 UTC. In French week rules that day
            // falls in week-year 2025, so "2024-12-31" proves the calendar year is used.
            calendar.timeInMillis = 1735603200000 // 31 December 2024, the last day of a week-year
            assertEquals("2024-12-31", SvDateUtil.todayDate)
            assertEquals("déc. 2024", SvDateUtil.magDate)
        } finally {
            calendar.timeInMillis = now
            Locale.setDefault(locale)
            TimeZone.setDefault(zone)
        }
    }
}
