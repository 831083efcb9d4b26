/*
 * Pins the sort rules of three comparators and the web address a Video gives, using plain objects
 * and no activity. The children arrive in an arbitrary order. FolderOrderComparator and
 * LandingOrderComparator must restore the order of the parent's folder list and landing-page list.
 * BookmarkPublishedComparator must put the latest published value first. The video cases cover an
 * embed type with and without an iframe, and a non-embed type with several URLs or none.
 */
package com.misator.scienceetvie

import com.misator.scienceetvie.manager.BookmarkPublishedComparator
import com.misator.scienceetvie.manager.FolderOrderComparator
import com.misator.scienceetvie.manager.LandingOrderComparator
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Video
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The orders of a dossier's and a landing page's children and of bookmarks; the web address of a video. */
@RunWith(RobolectricTestRunner::class)
class OrderAndVideoRulesTest {

    @Test fun childrenFollowTheirParentsListAndBookmarksPutNewestFirst() {
        val parent = Article(id = "2002", folders = listOf("2004", "2003", "2010").map { Article.Folder(it) },
            landingPage = listOf("2010", "2004", "2003").map { Article.LandingPage(it) })
        // as the single-article requests happen to answer
        val arrived = listOf(Article(id = "2003", published = "1734481600"), Article(id = "2010", published = "1734244000"),
            Article(id = "2004", published = "1734265600"))
        // The folder list of the parent gives 2004, 2003, 2010, while its landing list gives 2010,
        // 2004, 2003 from the same three children.
        assertEquals(listOf("2004", "2003", "2010"), arrived.sortedWith(FolderOrderComparator(parent)).map { it.id })
        assertEquals(listOf("2010", "2004", "2003"), arrived.sortedWith(LandingOrderComparator(parent)).map { it.id })
        // Published values compare as 1734481600 > 1734265600 > 1734244000, so the order is 2003,
        // 2004, 2010.
        assertEquals(listOf("2003", "2004", "2010"), arrived.sortedWith(BookmarkPublishedComparator()).map { it.id })
    }

    @Test fun videoWebUrlTakesTheEmbedFrameOrTheFirstUrl() {
        val frame = "<div><iframe width=\"640\" src=\"http://video.example/embed/vid1\"></iframe></div>"
        // For the embed type the address is the iframe's src read from the frame HTML, not the
        // URL's own address.
        assertEquals("http://video.example/embed/vid1", Video("embed", "vid1", listOf(Video.Url("http://video.example/watch/vid1", frame))).videoWebUrl)
        // Without an iframe in the frame, the embed type gives an empty string.
        assertEquals("", Video("embed", "vid1", listOf(Video.Url("http://video.example/watch/vid1", "<p>no player</p>"))).videoWebUrl)
        // Other types take the first URL's address and ignore its frame and any later URLs; with
        // no URL at all the result is empty.
        assertEquals("http://video.example/watch/vid2", Video("youtube", "vid2",
            listOf(Video.Url("http://video.example/watch/vid2", frame), Video.Url("http://video.example/watch/other"))).videoWebUrl)
        assertEquals("", Video("youtube", "vid3").videoWebUrl)
    }
}
