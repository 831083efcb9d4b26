/*
 * Checks the home feed and the rubric drawer through a running MainActivity, and the row assembly
 * that ArticlesManager builds for the home rubric on phone and tablet screens. The UI tests read
 * rows straight from the adapter through rows, and they trigger paging by laying out the last row
 * with holderAt. assembleHome delivers leftover LiveData posts and loads the rubric list. It then
 * loads the first rubric and keeps the last list delivered once every section flag is set. The
 * phone test pins each row type in order and ties each section to the head of its ArticlesManager
 * list; the tablet test does the same for the grouped tablet rows.
 */
package com.misator.scienceetvie

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.ArticlesWrapper
import com.misator.scienceetvie.objects.ArticlesWrapper.WrapperType.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 2 and 3 (home feed, rubric drawer) and the home assembly and paging rules of ArticlesManager. */
class HomeTest : AppTest() {

    /**
     * Section types a complete feed must contain at least once; the header and plain article rows
     * are left out.
     */
    private val sections = setOf(VIDEOS, ARCHIVE, THEORY, QUESTION, PODCASTS, DEFINITION, STORIES)

    @Test fun homeShowsFeedAndSectionsLoadsMoreAndSectionMore() {
        val main = home()
        val list = main.findViewById<RecyclerView>(R.id.main_recycler)
        assertEquals("2001", main.rows[0].article!!.id)
        assertEquals("Le sommeil profond nettoie le cerveau",
            holderAt(list, 0).itemView.findViewById<TextView>(R.id.item_article_header_title).text.toString())
        // Every section type appears somewhere among the rows.
        assertEquals(sections, main.rows.map { it.type }.filter { it in sections }.toSet())
        val question = holderAt(list, main.rows.indexOfFirst { it.type == QUESTION }).itemView
        assertEquals(View.VISIBLE, question.findViewById<View>(R.id.item_article_big_question).visibility)

        // the end of the list asks for the page at offset 50: the six oldest articles, then nothing more
        val shown = main.rows.size
        // Counts the rows the adapter announces as inserted: if the page arrived only as a full
        // data-set change, inserted would stay 0 and the check two lines below would fail.
        var inserted = 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        // Binding the last row is what sends the request for the next page.
        holderAt(list, shown - 1)
        assertTrue(idleUntil { main.rows.size > shown })
        assertEquals(main.rows.size - shown, inserted)
        // The page adds six rows, one per article, in this order.
        assertEquals(listOf("2039", "2044", "2006", "2012", "2018", "2024"), main.rows.drop(shown).map { it.article!!.id })
        var noMore = false
        // The flag is checked right after the call without waiting, so onNoMore must be reported
        // at once once the last page has been read.
        ArticlesManager.loadMore(object : ArticlesManager.ListenerMore {
            override fun onSuccess(articleList: ArrayList<ArticlesWrapper>) {}
            override fun onNoMore() { noMore = true }
            override fun onError() {}
        })
        assertTrue(noMore)

        // a section's "more" shows that whole section
        val videos = main.rows.indexOfFirst { it.type == VIDEOS }
        // The video carousel's action replaces the whole feed with the video section: five rows,
        // one per video.
        holderAt(list, videos).itemView.findViewById<Button>(R.id.item_article_carousel_action).performClick()
        assertTrue(idleUntil { main.rows.size == 5 })
        assertEquals(listOf("2040", "2041", "2042", "2043", "2044"), main.rows.map { it.article!!.id })
    }

    @Test fun rubricDrawerLoadsChosenRubricAndOpensExternalOne() {
        val main = home()
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        val nav = main.findViewById<RecyclerView>(R.id.nav_menu_list)
        // The drawer lists thirteen entries: position 1 is the health rubric and position 12 leads
        // to an outside page.
        assertTrue(idleUntil { nav.adapter?.itemCount == 13 })
        val corps = holderAt(nav, 1).itemView
        assertEquals("Corps / Santé", corps.findViewById<TextView>(R.id.item_main_menu_title).text.toString())
        // chosen while the home list still loads its next page
        holderAt(main.findViewById(R.id.main_recycler), main.rows.size - 1)
        corps.performClick()
        assertTrue(idleUntil { main.rows.size == 6 })
        assertEquals(listOf("2001", "2002", "2003", "2004", "2005", "2006"), main.rows.map { it.article!!.id })
        assertEquals("Corps / Santé", main.findViewById<TextView>(R.id.activity_main_toolbar_title).text.toString())

        // The last entry starts no screen of the app but a VIEW intent for an outside web address.
        holderAt(nav, 12).itemView.performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://shop.mag-portal.example/boutique", view.dataString)
    }

    /** Loads the home rubric through ArticlesManager and gives the last, complete assembly. */
    private fun assembleHome(): List<ArticlesWrapper> {
        // Delivers any post an earlier test left pending, so that the updates this helper waits
        // for can get through.
        unstickSingletons()
        RubricsManager.loadListRubrics(object : RubricsManager.Listener {
            override fun onSuccess() {}
            override fun onError() {}
        })
        idleUntil { RubricsManager.getListRubrics().value != null }
        var rows: List<ArticlesWrapper> = emptyList()
        ArticlesManager.loadArticlesRubric(RubricsManager.getListRubrics().value!![0], object : ArticlesManager.ListenerArticleWrapper {
            // Each delivery overwrites rows, so after the wait it holds the last assembly.
            override fun onSuccess(articleList: ArrayList<ArticlesWrapper>) { rows = articleList }
            override fun onError() {}
        })
        // homeLoaded is true only when the home list and every section have loaded, so rows is
        // complete by then.
        assertTrue(idleUntil { homeLoaded() })
        return rows
    }

    private fun ids(list: List<Article>?) = list!!.map { it.id }

    @Test fun homeAssemblyOnPhone() {
        val rows = assembleHome()
        val home = ids(ArticlesManager.mListHome)
        assertEquals(50, home.size)
        // Phone order: header, nine basic rows, the video, archive and theory carousels, four
        // question rows, podcasts, four definitions and stories. After them come the other forty
        // home articles, where every fourth one starting with the first is BIG; 1 + 9 + 40 = 50
        // home articles.
        assertEquals(listOf(HEADER) + List(9) { BASIC } + listOf(VIDEOS, ARCHIVE, THEORY) + List(4) { QUESTION } +
            PODCASTS + List(4) { DEFINITION } + STORIES + List(40) { if (it % 4 == 0) BIG else BASIC }, rows.map { it.type })
        // Each home article appears once and in order across the header, basic and big rows;
        // question and definition rows carry articles from their own lists, so they are skipped.
        assertEquals(home, rows.mapNotNull { r -> r.article?.id?.takeIf { r.type != QUESTION && r.type != DEFINITION } })
        // Each carousel takes the head of its own list: three videos, four archives, and three
        // each for theory, podcasts and stories.
        assertEquals(ids(ArticlesManager.mListVideos).take(3), ids(rows.first { it.type == VIDEOS }.listArticle))
        assertEquals(ids(ArticlesManager.mListArchives).take(4), ids(rows.first { it.type == ARCHIVE }.listArticle))
        assertEquals(ids(ArticlesManager.mListTheory).take(3), ids(rows.first { it.type == THEORY }.listArticle))
        assertEquals(ids(ArticlesManager.mListPodcast).take(3), ids(rows.first { it.type == PODCASTS }.listArticle))
        assertEquals(ids(ArticlesManager.mListStories).take(3), ids(rows.first { it.type == STORIES }.listArticle))
        assertEquals(ids(ArticlesManager.mListQuestion).take(4), rows.filter { it.type == QUESTION }.map { it.article!!.id })
        assertEquals(ids(ArticlesManager.mListDefinitions).take(4), rows.filter { it.type == DEFINITION }.map { it.article!!.id })
        // The video list holds five items, so only its first three reach the phone carousel.
        assertEquals(5, ArticlesManager.mListVideos!!.size)
    }

    /**
     * Robolectric qualifiers for a large landscape screen, under which the tablet row types are
     * built.
     */
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @Test fun homeAssemblyOnTablet() {
        val rows = assembleHome()
        val home = ids(ArticlesManager.mListHome)
        // On tablet each section is a single row, ten rows in all.
        assertEquals(listOf(HEADER, BASIC_TABLET, VIDEOS, ARCHIVE_TABLET, THEORY, QUESTION_TABLET, PODCASTS,
            DEFINITION_TABLET, STORIES, BASIC_ALTERNATE_TABLET), rows.map { it.type })
        assertEquals(home[0], rows[0].article!!.id)
        // The header keeps home article 0; articles 1 to 8 fill the basic row and 9 to 49 the
        // alternate row at the end.
        assertEquals(home.subList(1, 9), ids(rows[1].listArticle))
        assertEquals(home.subList(9, 50), ids(rows.last().listArticle))
        // The tablet video carousel takes four videos where the phone one takes three, and a
        // single row groups the first four questions.
        assertEquals(ids(ArticlesManager.mListVideos).take(4), ids(rows[2].listArticle))
        assertEquals(ids(ArticlesManager.mListQuestion).take(4), ids(rows[5].listArticle))
    }
}
