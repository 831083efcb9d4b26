/*
 * Covers links that arrive through PushActivity and how MainActivity and MainViewModel resolve
 * them. PushActivity finishes at once and forwards the link. It goes to LauncherActivity when no
 * MainActivity was built first, and the named rubric ends up loaded. When a MainActivity already
 * exists, it goes there and the linked article opens. The parsing test covers a rubric name
 * without the colon, an unknown name taken as an id, MainActivity's private getArticleId and a
 * bare scheme. The last test shows how rubric names are matched.
 */
package com.misator.scienceetvie

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.objects.Rubric
import com.misator.scienceetvie.viewmodels.MainViewModel
import com.misator.scienceetvie.views.activities.ArticleActivity
import com.misator.scienceetvie.views.activities.LauncherActivity
import com.misator.scienceetvie.views.activities.MainActivity
import com.misator.scienceetvie.views.activities.PushActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 16 (push link), the push URL parsing of MainActivity and MainViewModel.checkAndOpenRubric's names. */
class PushTest : AppTest() {

    @Before @After fun quiet() = settle()

    private fun viewModel(main: MainActivity) = ViewModelProviders.of(main).get(MainViewModel::class.java)

    /** Opens [url] as a push and gives the intent PushActivity forwarded it with, checking it goes [to]. */
    private fun forwarded(url: String, to: Class<out Activity>): Intent {
        // PushActivity gets the link as the data of a VIEW intent and must be finishing once it
        // has forwarded it.
        val push = Robolectric.buildActivity(PushActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()
        assertTrue(push.isFinishing)
        return shadowOf(push).nextStartedActivity.also { assertEquals(to.name, it.component?.className) }
    }

    @Test fun pushLinkOpensTheNamedRubricWhenTheAppIsNotRunning() {
        // With no MainActivity built in this test, the push is forwarded to LauncherActivity,
        // whose start-up then leads on to MainActivity.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, forwarded("maglecteur://podcast", LauncherActivity::class.java)).setup().get()
        val main = follow(launcher, MainActivity::class.java)
        assertTrue(idleUntil { main.findViewById<TextView>(R.id.activity_main_toolbar_title).text.toString() == "Podcast" })
        // The rubric's articles replace the home feed.
        assertTrue("the rubric's articles are listed", idleUntil {
            // Carousel rows carry listArticle and single rows carry article; every article from
            // either must belong to the Podcast rubric.
            viewModel(main).getArticleWrapperList().value?.flatMap { it.listArticle ?: listOfNotNull(it.article) }?.all { it.rubric == "Podcast" } == true
        })
    }

    @Test fun pushLinkOpensTheArticleInTheRunningApp() {
        // A MainActivity is built first, so the push is forwarded to MainActivity rather than to
        // the launcher.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java,
            forwarded("http://www.mag-portal.example/corps-et-sante/2003", MainActivity::class.java)).setup().get()
        val title = follow(main, ArticleActivity::class.java).findViewById<TextView>(R.id.fragment_article_title)
        assertTrue(idleUntil { title.text.toString() == "Les bactéries intestinales influencent l'humeur" })
    }

    @Test fun pushUrlParsing() {
        var loaded = false
        RubricsManager.loadListRubrics(object : RubricsManager.Listener {
            override fun onSuccess() { loaded = true }
            override fun onError() {}
        })
        // The rubric list must be loaded before names in links can be matched against it.
        assertTrue(idleUntil { loaded && RubricsManager.getListRubrics().value != null })
        fun mainFor(url: String) = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra(PushActivity.ARG_ACTION_URL, url)).setup().get()

        // "<scheme>//NAME" without the colon still names a rubric.
        val rubric = mainFor("maglecteur//podcast")
        assertTrue(idleUntil { viewModel(rubric).getCurrentRubricName().value == "Podcast" })
        // A scheme name that is no rubric is taken as an article id.
        val article = follow(mainFor("maglecteur://2046"), ArticleActivity::class.java)
        assertEquals("2046", article.intent.getStringExtra("activity_article_arg_id"))

        val getArticleId = MainActivity::class.java.getDeclaredMethod("getArticleId", String::class.java).apply { isAccessible = true }
        // The id is read from the end of the link: "titre-12345" gives 12345, a bare "2046" gives
        // itself, and a link ending in a slash gives null.
        assertEquals("12345", getArticleId.invoke(rubric, "www.mag-portal.example/science/titre-12345"))
        assertEquals("2046", getArticleId.invoke(rubric, "2046"))
        assertNull(getArticleId.invoke(rubric, "www.mag-portal.example/science/12345/"))
        // a push whose link is only "http://" opens nothing
        assertNull(shadowOf(mainFor("http://")).nextStartedActivity)
    }

    @Test fun rubricNamesMatchUpperCasedWithoutAccentsWithUnderscores() {
        val rubrics = RubricsManager.getListRubrics()
        val kept = rubrics.value
        // The shared list is replaced by two rubrics so that positions are known: Accueil at 0 and
        // Santé & Nature at 1.
        rubrics.value = listOf(Rubric(56, "Accueil", "http://www.mag-portal.example/feed/list/app-mobile-home"),
            Rubric(61, "Santé & Nature", "http://www.mag-portal.example/feed/list/app-mobile-nature-enviro"))
        try {
            val model = MainViewModel()
            // "Santé & Nature" matches "SANTE_NATURE" but not "SANTE_&_NATURE": the ampersand does
            // not survive the comparison, and the spaces around it become one underscore.
            assertFalse(model.checkAndOpenRubric("SANTE_&_NATURE"))
            assertTrue(model.checkAndOpenRubric("SANTE_NATURE"))
            // A match also sets the current rubric position, here 1.
            assertEquals(1, model.getCurrentRubricPos().value)
            // Let the rubric's load end inside this test.
            assertTrue(idleUntil { model.getLoading().value?.peekContent() == false })
        } finally {
            // Restores the shared list whatever happens, because RubricsManager's LiveData
            // outlives this test.
            rubrics.value = kept
        }
    }
}
