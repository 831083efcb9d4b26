/*
 * Drives the bookmark and search screens end to end through the real activities, starting from the
 * home screen that home() reaches. The bookmark test first empties the Room bookmark table off the
 * main thread and saves two articles through BookmarkManager. It then opens the list from the
 * drawer. In edit mode a card tap deletes the bookmark; after edit mode is left, the same tap
 * opens the article. The search test types a query in the drawer and follows the started
 * SearchActivity. It checks the result count and order, opening one result, and the empty state,
 * and every check waits through idleUntil first.
 */
package com.misator.scienceetvie

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.BookmarkManager
import com.misator.scienceetvie.models.database.ScienceVieDatabase
import com.misator.scienceetvie.viewmodels.SearchViewModel
import com.misator.scienceetvie.views.activities.ArticleActivity
import com.misator.scienceetvie.views.activities.MainActivity
import com.misator.scienceetvie.views.activities.SearchActivity
import com.misator.scienceetvie.views.fragment.BaseArticleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 6 (bookmarks) and 7 (search). */
class BookmarkSearchTest : AppTest() {

    /**
     * Reads the title of every adapter row in adapter order; each row is laid out through
     * holderAt, so rows below the visible area are bound too.
     */
    private fun titles(list: RecyclerView, title: Int) =
        (0 until list.adapter!!.itemCount).map { holderAt(list, it).itemView.findViewById<TextView>(title).text.toString() }

    /**
     * True once some article fragment of the activity holds the article with this id and has its
     * view built; a fragment whose article is still null, or whose view is not created yet, does
     * not count.
     */
    private fun showsArticle(activity: ArticleActivity, id: String) = idleUntil {
        activity.supportFragmentManager.fragments.filterIsInstance<BaseArticleFragment>().any { it.article?.id == id && it.view != null }
    }

    /**
     * Opens the navigation drawer from the start edge, where both the favourites entry and the
     * search bar sit.
     */
    private fun drawer(main: MainActivity) = main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)

    @Test fun bookmarksListDeleteInEditModeAndOpen() {
        val dao = ScienceVieDatabase.svDb.getArticleDao()
        // Room is emptied first so that the list holds exactly the two bookmarks saved below,
        // whatever earlier tests stored.
        offMain { dao.getAllBookmark().forEach(dao::delete) }
        val main = home()
        for (id in listOf("2001", "2035")) {
            // Each save is awaited in Room before the next one is made.
            BookmarkManager.updateBookmark(ArticlesManager.mListMain.first { it.id == id }, true)
            assertTrue(idleUntil { offMain { dao.getBookmark() }.any { it.articleId == id } })
        }
        drawer(main)
        main.findViewById<View>(R.id.nav_header_favorite).performClick()
        lateinit var list: RecyclerView
        // The recycler belongs to a fragment added after the click, so it is looked up again on
        // every poll and captured once it shows both bookmarks.
        assertTrue(idleUntil { main.findViewById<RecyclerView>(R.id.fragment_bookmark_recycler)?.also { list = it }?.adapter?.itemCount == 2 })
        // Article 2035's title comes first and 2001's second; 2001 is the article the home feed
        // shows as its header.
        assertEquals(listOf("Pourquoi le ciel est-il bleu ?", "Le sommeil profond nettoie le cerveau"), titles(list, R.id.item_bookmark_element_title))

        main.findViewById<View>(R.id.fragment_bookmark_edit).performClick()
        // The mask becoming visible is the sign that edit mode is on.
        assertTrue(idleUntil { main.findViewById<View>(R.id.fragment_bookmark_mask).visibility == View.VISIBLE })
        // In edit mode, tapping the first card (article 2035) deletes it from the list and from
        // Room, leaving only 2001.
        holderAt(list, 0).itemView.findViewById<View>(R.id.item_bookmark_element_card).performClick()
        assertTrue(idleUntil { list.adapter!!.itemCount == 1 })
        assertEquals(listOf("2001"), offMain { dao.getBookmark() }.map { it.articleId })

        main.findViewById<View>(R.id.fragment_bookmark_edit).performClick()
        assertTrue(idleUntil { main.findViewById<View>(R.id.fragment_bookmark_mask).visibility != View.VISIBLE })
        // Moves the clock forward so the next tap is not dropped for coming too soon after the
        // previous one.
        laterTap()
        holderAt(list, 0).itemView.findViewById<View>(R.id.item_bookmark_element_card).performClick()
        // Outside edit mode the same tap starts ArticleActivity, which must end up showing the
        // remaining bookmark.
        assertTrue(showsArticle(follow(main, ArticleActivity::class.java), "2001"))
    }

    @Test fun searchFromDrawerShowsResultsOpensOneAndShowsEmptyState() {
        val main = home()
        drawer(main)
        main.findViewById<EditText>(R.id.nav_search_bar_input).setText("Lune")
        // Tapping the search icon starts SearchActivity with the typed query, which is followed on
        // the next line.
        main.findViewById<View>(R.id.nav_search_bar_icon).performClick()
        val search = follow(main, SearchActivity::class.java)
        val list = search.findViewById<RecyclerView>(R.id.activity_search_recycler)
        assertTrue(idleUntil { list.adapter?.itemCount == 4 })
        // The header counts the query's results in the app's own wording, here four.
        assertEquals("4 résultat(s)", search.findViewById<TextView>(R.id.activity_search_result_text).text.toString())
        assertEquals(listOf("Spécial Lune : retour vers notre satellite", "La Lune s'éloigne de la Terre", "Les nouvelles missions lunaires",
            "Archives : 1969, des hommes marchent sur la Lune"), titles(list, R.id.item_search_element_title))

        // the last row asks for a further page; a tap is taken once that request is over
        val model = ViewModelProviders.of(search).get(SearchViewModel::class.java)
        // Reads the current loading flag and waits until it is false before tapping.
        assertTrue(idleUntil { model.loadingState.value?.peekContent() == false })
        // The second row, "La Lune s'éloigne de la Terre", must open article 2056.
        holderAt(list, 1).itemView.findViewById<View>(R.id.item_search_element_card).performClick()
        assertTrue(showsArticle(follow(search, ArticleActivity::class.java), "2056"))

        // A query that matches nothing must show the empty view and hide the result-count layout.
        search.findViewById<EditText>(R.id.activity_search_input).setText("zzzqx")
        search.findViewById<View>(R.id.activity_search_icon).performClick()
        assertTrue(idleUntil { search.findViewById<View>(R.id.activity_search_empty).visibility == View.VISIBLE })
        assertEquals(View.GONE, search.findViewById<View>(R.id.activity_search_result_layout).visibility)
    }
}
