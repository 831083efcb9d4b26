/*
 * Exercises article pages opened from the home list against the stub server. open taps the home
 * row of an article id and starts the ArticleActivity that tap launched. It then waits until the
 * pager's page for that id has a view, since neighbouring pages are built too. Checks read the
 * page's views, the HTML its web view last loaded, and the dialogs, toasts and activities it
 * starts. For dossiers and landing pages they read the child lists that ArticlesManager holds in
 * private LiveData fields, reached by reflection.
 */
package com.misator.scienceetvie

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.PayingManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.models.database.ScienceVieDatabase
import com.misator.scienceetvie.views.activities.ArticleActivity
import com.misator.scienceetvie.views.activities.CommentActivity
import com.misator.scienceetvie.views.activities.GalleryActivity
import com.misator.scienceetvie.views.activities.MainActivity
import com.misator.scienceetvie.views.fragment.ArticleFragment
import com.misator.scienceetvie.views.fragment.ArticleTabletFragment
import com.misator.scienceetvie.views.fragment.BaseArticleFragment
import com.misator.scienceetvie.views.fragment.GalleryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 4 (article reading), 5 (paywall, with its 25-word truncation), 8 (comments) and 9 (gallery). */
class ArticleTest : AppTest() {

    /** Taps the home row showing [id] and gives the page that ArticleActivity shows for it. */
    private fun open(main: MainActivity, id: String): Pair<ArticleActivity, BaseArticleFragment> {
        laterTap()
        // The row index comes from the activity's rows, matched by article id.
        holderAt(main.findViewById(R.id.main_recycler), main.rows.indexOfFirst { it.article?.id == id }).itemView.performClick()
        val activity = follow(main, ArticleActivity::class.java)
        lateinit var page: BaseArticleFragment
        // Fails after idleUntil's default 10 s if that page never gets a view.
        assertTrue(idleUntil {
            activity.supportFragmentManager.fragments.filterIsInstance<BaseArticleFragment>()
                .firstOrNull { it.article?.id == id && it.view != null }?.also { page = it } != null
        })
        return activity to page
    }

    /**
     * Reads the HTML the given web view last received through loadDataWithBaseURL.
     */
    private fun BaseArticleFragment.html(webview: Int) = shadowOf(requireView().findViewById<WebView>(webview)).lastLoadDataWithBaseURL.data
    /**
     * INVISIBLE and GONE both count as hidden.
     */
    private fun BaseArticleFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    @Test fun articleFromHomeShowsFreeArticleBookmarksAndShares() {
        val dao = ScienceVieDatabase.svDb.getArticleDao()
        // Bookmarks from earlier tests are deleted, so the later check can expect exactly one.
        offMain { dao.getAllBookmark().forEach(dao::delete) }
        val (activity, page) = open(home(), "2035")
        val article = page.article!!
        assertTrue(page is ArticleFragment)
        assertEquals("Pourquoi le ciel est-il bleu ?", page.requireView().findViewById<TextView>(R.id.fragment_article_title).text.toString())
        val html = page.html(R.id.fragment_article_webview)
        assertTrue(html.contains(article.title) && html.contains(article.abstract) && html.contains(article.body))
        // A free article shows no disconnected paywall.
        assertFalse(page.shown(R.id.fragment_article_paywall_disconnected))

        val menu = page.requireView().findViewById<Toolbar>(R.id.fragment_article_toolbar).menu
        // Runs the menu item as a tap would, without opening the menu.
        menu.performIdentifierAction(R.id.article_menu_bookmark, 0)
        assertTrue(idleUntil { offMain { dao.getBookmark() }.map { it.articleId } == listOf("2035") })

        menu.performIdentifierAction(R.id.article_menu_share, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The share text is the title, a newline, then the link.
        assertEquals(article.title + "\n" + article.link, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * A smallest width of 800dp is at least 600dp, so App.initScreen marks the run as a tablet and
     * the pager builds the tablet page.
     */
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @Test fun articleOnTabletUsesTabletPage() {
        val (_, page) = open(home(), "2001")
        assertTrue(page is ArticleTabletFragment)
        assertEquals("Le sommeil profond nettoie le cerveau",
            page.requireView().findViewById<TextView>(R.id.fragment_article_tablet_toolbar_title).text.toString())
        assertTrue(page.html(R.id.fragment_article_tablet_webview).contains("Le sommeil profond nettoie le cerveau"))
    }

    @Test fun paidRubricArticleShowsPaywallAndFirst25Words() {
        val main = home()
        // Waits until the paying rule applies before opening, so the page is built with it.
        assertTrue(idleUntil { PayingManager.shouldPaid() })
        val (_, page) = open(main, "2001")
        // The body is split on single spaces, matching how the truncation check joins the words
        // back.
        val words = page.article!!.body.split(" ")
        val html = page.html(R.id.fragment_article_webview)
        assertTrue(page.shown(R.id.fragment_article_paywall_disconnected) && page.shown(R.id.fragment_article_webview_blender))
        assertFalse(page.shown(R.id.fragment_article_comment_recycler))
        // With body words w1 to w26, the first 25 joined must appear and all 26 joined must not,
        // so the cut falls exactly after the 25th word.
        assertTrue(html.contains(words.take(25).joinToString(" ")))
        assertFalse(html.contains(words.take(26).joinToString(" ")))
    }

    @Test fun commentsListPostAndReport() {
        val main = home()
        var (activity, page) = open(main, "2035")
        val comments = page.requireView().findViewById<RecyclerView>(R.id.fragment_article_comment_recycler)
        // The stub serves three comments for this article, and the heading shows that count.
        assertTrue(idleUntil { comments.adapter?.itemCount == 3 })
        assertEquals("Commentaires (3)", page.requireView().findViewById<TextView>(R.id.fragment_article_comment_title).text.toString())

        holderAt(comments, 0).itemView.findViewById<Button>(R.id.item_comment_report).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ask.isShowing)
        // Confirms the report; a successful report shows the report_ok toast.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.activity_comment_report_ok) })

        page.requireView().findViewById<Button>(R.id.fragment_article_comment_start).performClick()
        // The comment form is the activity that the start button launched.
        val post = follow(activity, CommentActivity::class.java)
        // spaces alone are sent empty, and the server refuses them
        post.findViewById<EditText>(R.id.activity_comment_body).setText("   ")
        post.findViewById<Button>(R.id.activity_comment_react).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.activity_comment_post_nok) })
        // A refused post leaves the comment screen open for another try.
        assertFalse(post.isFinishing)
        post.findViewById<EditText>(R.id.activity_comment_body).setText("Très clair, merci.")
        post.findViewById<Button>(R.id.activity_comment_react).performClick()
        assertTrue(idleUntil { post.isFinishing })

        activity.finish()
        // Closing and reopening the article fetches the comments again; the new one comes first of
        // four.
        page = open(main, "2035").second
        val again = page.requireView().findViewById<RecyclerView>(R.id.fragment_article_comment_recycler)
        assertTrue(idleUntil { again.adapter?.itemCount == 4 })
        assertEquals("Très clair, merci.", holderAt(again, 0).itemView.findViewById<TextView>(R.id.item_comment_body).text.toString())
    }

    /**
     * Reads a private LiveData field of ArticlesManager by reflection and returns its article ids,
     * or null when it holds no value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun children(field: String) = (ArticlesManager::class.java.getDeclaredField(field).apply { isAccessible = true }
        .get(ArticlesManager) as LiveData<List<Article>>).value?.map { it.id }

    @Test fun aDossierOrLandingPageWithoutChildrenLetsTheNextOneLoad() {
        // The childless 9001 and 9002 are loaded first. The child lists of 2019 and 2013 still
        // arriving afterwards shows that an empty dossier or landing page does not hold up the
        // next load.
        ArticlesManager.loadFolderArticle(Article(id = "9001", typeString = "dossier"))
        ArticlesManager.loadLandingArticle(Article(id = "9002", typeString = "landing_page"))
        ArticlesManager.loadFolderArticle(Article(id = "2019", typeString = "dossier",
            folders = listOf(Article.Folder("2020"), Article.Folder("2021"), Article.Folder("2023"))))
        ArticlesManager.loadLandingArticle(Article(id = "2013", typeString = "landing_page",
            landingPage = listOf(Article.LandingPage("2014"), Article.LandingPage("2015"))))
        assertTrue(idleUntil { children("mFolderArticle") == listOf("2020", "2021", "2023") })
        assertTrue(idleUntil { children("mLandingArticle") == listOf("2014", "2015") })
    }

    @Test fun galleryCountsPhotosAndTogglesCaption() {
        val (activity, page) = open(home(), "2007")
        page.requireView().findViewById<View>(R.id.fragment_article_picture).performClick()
        val gallery = follow(activity, GalleryActivity::class.java)
        val count = gallery.findViewById<TextView>(R.id.activity_gallery_count)
        val caption = gallery.findViewById<TextView>(R.id.activity_gallery_description)
        // The counter reads page number over photo count, so the first page shows 1 / 5.
        assertTrue(idleUntil { count.text.toString() == "1 / 5" })
        gallery.findViewById<ViewPager>(R.id.activity_gallery_pager).currentItem = 1
        // Page index 1 shows 2 / 5 and the second photo's caption.
        assertTrue(idleUntil { count.text.toString() == "2 / 5" })
        assertEquals("Ours polaire sur la banquise au lever du jour.", caption.text.toString())

        lateinit var photo: View
        // The pager keeps several gallery pages; the one with this photo title and a view is used.
        assertTrue(idleUntil { gallery.supportFragmentManager.fragments.filterIsInstance<GalleryFragment>()
            .firstOrNull { it.photo?.title == "Ours polaire" && it.view != null }?.also { photo = it.requireView().findViewById(R.id.fragment_gallery_picture) } != null })
        photo.performClick()
        // Each tap on the photo switches the caption between INVISIBLE and VISIBLE.
        assertTrue(idleUntil { caption.visibility == View.INVISIBLE })
        photo.performClick()
        assertTrue(idleUntil { caption.visibility == View.VISIBLE })
    }
}
