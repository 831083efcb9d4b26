package com.misator.scienceetvie

import android.view.View
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.BookmarkManager
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.models.database.Bookmark
import com.misator.scienceetvie.objects.ArticlesWrapper
import com.misator.scienceetvie.views.activities.LauncherActivity
import com.misator.scienceetvie.views.activities.MainActivity
import com.misator.scienceetvie.views.adapter.ArticleWrapperAdapter
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.concurrent.thread

/** The wrappers the home list shows. */
val MainActivity.rows: List<ArticlesWrapper>
    get() = (findViewById<RecyclerView>(R.id.main_recycler).adapter as? ArticleWrapperAdapter)?.wrapperList ?: emptyList()

/**
 * Robolectric empties the main looper between tests: a postValue an earlier test left undelivered would keep
 * these singletons' LiveData from ever delivering again. Delivers any such leftover value.
 */
fun unstickSingletons() {
    val field = { name: String -> LiveData::class.java.getDeclaredField(name).apply { isAccessible = true } }
    listOf(BookmarkManager.getBookmark(), ArticlesManager.getListArticle(), ArticlesManager.getRubricArticle(),
        RubricsManager.getListRubrics(), AccountManager.connectSuccess).forEach {
        if (field("mPendingData").get(it) !== field("NOT_SET").get(null)) (field("mPostValueRunnable").get(it) as Runnable).run()
    }
}

/** Runs the app from its launcher to a home screen showing every section, with the bookmarks read from Room. */
fun AppTest.home(): MainActivity {
    unstickSingletons()
    val before = ArrayList<Bookmark>().also { BookmarkManager.getBookmark().value = it }
    val main = follow(Robolectric.buildActivity(LauncherActivity::class.java).setup().get(), MainActivity::class.java)
    idleUntil { main.rows.isNotEmpty() && homeLoaded() && BookmarkManager.getBookmark().value !== before }
    return main
}

fun homeLoaded() = with(ArticlesManager) {
    mHomeLoaded && mVideosLoaded && mArchivesLoaded && mTheoriesLoaded && mQuestionLoaded && mPodcastLoaded && mDefinitionLoaded && mStoriesLoaded
}

/** Lays [list] out around [pos] and gives the row's holder, as a user scrolling there would see it. */
fun holderAt(list: RecyclerView, pos: Int): RecyclerView.ViewHolder {
    list.scrollToPosition(pos)
    list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
    list.layout(list.left, list.top, list.right, list.bottom)
    return list.findViewHolderForAdapterPosition(pos)!!
}

/** The device has been up for a while: the app ignores taps less than a second after boot or the last tap. */
fun laterTap() = ShadowSystemClock.advanceBy(Duration.ofSeconds(2))

/** Room refuses the main thread. */
fun <T> offMain(block: () -> T): T {
    var result: T? = null
    thread { result = block() }.join()
    @Suppress("UNCHECKED_CAST") return result as T
}
