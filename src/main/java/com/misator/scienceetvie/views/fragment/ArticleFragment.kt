/*
 * Shows one article in a pager. It fills the collapsing header (title, author, rubric, date, tags,
 * and the picture unless the article is a web video) and hands the base class its views through id
 * lookups. init sets up a wrapping tags list, an app bar listener that fades in the toolbar title,
 * and a layout listener that sizes the title. onFragmentShown retries the sizing if layout had not
 * placed the title yet. mTitleMeasured is shared by both paths so the size is applied once per
 * view.
 */
package com.misator.scienceetvie.views.fragment

import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.misator.scienceetvie.App
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.subSequenceSafe
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.views.activities.GalleryActivity
import com.misator.scienceetvie.views.adapter.TagsListAdapter
import com.misator.scienceetvie.views.view.PaywallView
import com.webwag.tools.videoplayer.common.webview.VideoEnabledWebView

class ArticleFragment : BaseArticleFragment() {
    companion object {
        /**
         * Creates a fresh instance and returns whatever the inherited instance
         * startFragment(article) returns.
         */
        fun startFragment(article: Article): BasePagerFragment {
            return ArticleFragment().startFragment(article)
        }
    }

    /**
     * Set once the title size has been applied to the current view; a new view resets it.
     */
    var mTitleMeasured = false
    private val LOG_TAG = javaClass.simpleName

    override fun getLayoutId(): Int {
        return R.layout.fragment_article
    }

    override fun init(rootView: View) {
        super.init(rootView)
        // Reset so that each new view gets its own title measurement, even if an earlier view of
        // this fragment was already measured.
        mTitleMeasured = false
        val recyclerTopics = rootView.findViewById<RecyclerView>(R.id.fragment_article_tags)
        // Tags flow left to right in rows and wrap to a new row when a row is full.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        recyclerTopics.layoutManager = layoutManager

        val appBar = rootView.findViewById<AppBarLayout>(R.id.fragment_article_app_bar)
        // mOffsetListener is a property initialized at construction, so it already exists here
        // even though it is declared further down.
        appBar.addOnOffsetChangedListener(mOffsetListener)

        // Runs after every layout pass and retries manageTitleSize until it returns true. The pass
        // after that removes the listener, so it stops firing once the size is applied.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mTitleMeasured) {
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    return
                }
                mTitleMeasured = manageTitleSize(rootView)
            }

        })
    }

    override fun onFragmentShown() {
        super.onFragmentShown()
        view?.let { rootView ->
            if (!mTitleMeasured)
                mTitleMeasured = manageTitleSize(rootView)
        }
    }

    override fun displayHeader(article: Article) {
        // The title and rubric are written twice: once in the expanded header and once in the
        // toolbar shown when the header collapses.
        requireView().findViewById<TextView>(R.id.fragment_article_title).text = article.title
        requireView().findViewById<TextView>(R.id.fragment_article_author).text =
            String.format(getString(R.string.fragment_article_author), article.author)
        requireView().findViewById<TextView>(R.id.fragment_article_rubric).text = article.rubric
        requireView().findViewById<TextView>(R.id.fragment_article_toolbar_title).text = article.title
        requireView().findViewById<TextView>(R.id.fragment_article_toolbar_rubric).text = article.rubric
        requireView().findViewById<TextView>(R.id.fragment_article_date).text = article.formattedTimeDetail
        // Video articles with a web URL hide the picture and its mask. INVISIBLE keeps their space
        // in the layout. Every other article shows the picture, falls back to picto_no_picture,
        // and opens the gallery on tap.
        if (article.type == ArticlesManager.ArticleType.ARTICLE_VIDEO && article.video.videoWebUrl.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.fragment_article_picture).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.fragment_article_picture_mask).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<View>(R.id.fragment_article_picture_mask).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.fragment_article_picture).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.fragment_article_picture).putPictureFromPath(article.imageForDevice,
                R.drawable.picto_no_picture, null)
            requireView().findViewById<ImageView>(R.id.fragment_article_picture).contentDescription = article.alt
            requireView().findViewById<ImageView>(R.id.fragment_article_picture).setOnClickListener {
                // A tap is ignored once the fragment has no context.
                context?.let { context  ->
                    GalleryActivity.startActivity(context, article)
                }
            }
        }

        // Only tags starting with an upper-case letter are shown
        val list = article.listTag
        // Filters in place the list that listTag returned. The isEmpty test comes first, so it[0]
        // is never read on an empty tag. For example, ["Biologie", "espace", ""] becomes
        // ["Biologie"].
        list.removeAll { it.isEmpty() || !it[0].isUpperCase() }
        // The first call creates the adapter; later calls push the filtered list into the existing
        // adapter through updateList.
        if (requireView().findViewById<RecyclerView>(R.id.fragment_article_tags).adapter == null)
            requireView().findViewById<RecyclerView>(R.id.fragment_article_tags).adapter = TagsListAdapter(list, true)
        else
            (requireView().findViewById<RecyclerView>(R.id.fragment_article_tags).adapter as? TagsListAdapter)?.updateList(list)
    }

    // Fades in and slides the toolbar title layout as the app bar collapses
    private val mOffsetListener = object : AppBarLayout.OnOffsetChangedListener {
        // -1 means not read yet. The range is cached on the first callback, so later changes to
        // totalScrollRange are not seen.
        var scrollRange = -1
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            if (scrollRange == -1) {
                scrollRange = appBarLayout.totalScrollRange
            }

            // verticalOffset goes from 0 when expanded to -scrollRange when collapsed. With
            // scrollRange 400: offset 0 gives notDisplayed 1 and displayed 1; offset -200 gives 0
            // and 0.5; offset -400 gives -1 and 0.
            val percentNotDisplayed = (scrollRange.toFloat() + 2 * verticalOffset) / scrollRange
            val percentDisplayed = (scrollRange.toFloat() + verticalOffset) / scrollRange
            // The displayed fraction is shared with mViewModelMain under the article id, which may
            // be null when mArticle is unset.
            mViewModelMain.setPercentToolbarDisplayed(mArticle?.id, percentDisplayed)
            // The alpha stays 0 for the first half of the collapse, then rises to 1. In the
            // example above it is 0 at offset -200 and 1 at -400.
            var alpha = if (percentNotDisplayed > 0) 0f else -percentNotDisplayed
            requireView().findViewById<LinearLayout>(R.id.fragment_article_toolbar_layout).alpha = alpha
            // The layout slides from -200 px when expanded to 0 when fully collapsed; at offset
            // -200 in the example it sits at -100.
            val translationY = percentDisplayed * -200
            requireView().findViewById<LinearLayout>(R.id.fragment_article_toolbar_layout).translationY = translationY
        }
    }

    // Picks the title text size from where the header parts fall relative to the screen height;
    // returns false while the title is not laid out yet
    private fun manageTitleSize(rootView: View): Boolean {
        // getLocationOnScreen fills [x, y]. One array is reused for all four views and only y is
        // read.
        val headerLocation = IntArray(2)
        rootView.findViewById<TextView>(R.id.fragment_article_title).getLocationOnScreen(headerLocation)
        val yTitle = headerLocation[1]
        // A y of 0 is taken to mean the title is not laid out yet, so callers get false and try
        // again later.
        if (yTitle == 0) return false
        rootView.findViewById<RecyclerView>(R.id.fragment_article_tags).getLocationOnScreen(headerLocation)
        val yTags = headerLocation[1]
        rootView.findViewById<TextView>(R.id.fragment_article_author).getLocationOnScreen(headerLocation)
        val yAuthor = headerLocation[1]
        rootView.findViewById<RelativeLayout>(R.id.fragment_article_webview_relative).getLocationOnScreen(headerLocation)
        val yWebview = headerLocation[1]

        val res = App.instance.resources
        // The more of the header that lies above Constant.SCREEN_HEIGHT, the larger the title
        // gets. The checks run in order. With SCREEN_HEIGHT 1920 and title/tags/author/webview at
        // 800/1300/1500/1700, no earlier branch matches, so the title is large. If the webview
        // were at 2000 instead, the size would be medium. The positions come from the layout at
        // the current text size.
        val size: Int = if (yTitle <= Constant.SCREEN_HEIGHT && yTags >= Constant.SCREEN_HEIGHT) {
            res.getDimensionPixelSize(R.dimen.fragment_article_title_size_xsmall)
        } else if (yTags <= Constant.SCREEN_HEIGHT && yAuthor >= Constant.SCREEN_HEIGHT) {
            res.getDimensionPixelSize(R.dimen.fragment_article_title_size_small)
        } else if (yAuthor <= Constant.SCREEN_HEIGHT && yWebview >= Constant.SCREEN_HEIGHT) {
            res.getDimensionPixelSize(R.dimen.fragment_article_title_size_medium)
        } else if (Constant.SCREEN_HEIGHT < yWebview) {
            res.getDimensionPixelSize(R.dimen.fragment_article_title_size_xsmall)
        } else {
            res.getDimensionPixelSize(R.dimen.fragment_article_title_size_large)
        }
        val fSize = size.toFloat()
        MyLog.d(LOG_TAG, "article: ${rootView.findViewById<TextView>(R.id.fragment_article_title).text.subSequenceSafe(0,
            10)}, title: \"$yTitle\", tags: \"$yTags\", author: \"$yAuthor\", webview: \"$yWebview\", and size : \"$fSize\"")
        // The size is in pixels because getDimensionPixelSize already converted the dimension.
        rootView.findViewById<TextView>(R.id.fragment_article_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize)
        return true
    }

    /**
     * The getters below run a fresh findViewById on every call; the base class decides when each
     * is used.
     */
    override fun getToolbar(rootView: View): Toolbar {
        return rootView.findViewById(R.id.fragment_article_toolbar)
    }

    override fun getPaywall(rootView: View): PaywallView {
        return rootView.findViewById(R.id.fragment_article_paywall_disconnected)
    }

    override fun getWebview(rootView: View): VideoEnabledWebView {
        return rootView.findViewById(R.id.fragment_article_webview)
    }

    override fun getWebviewRelative(rootView: View): View {
        return rootView.findViewById(R.id.fragment_article_webview_relative)
    }

    override fun getStoryBtn(rootView: View): TextView {
        return rootView.findViewById(R.id.fragment_article_story_btn)
    }

    override fun getCommentRecycler(rootView: View): RecyclerView {
        return rootView.findViewById(R.id.fragment_article_comment_recycler)
    }

    override fun getCommentTitle(rootView: View): TextView {
        return rootView.findViewById(R.id.fragment_article_comment_title)
    }

    override fun getOtherRecycler(rootView: View): RecyclerView {
        return rootView.findViewById(R.id.fragment_article_other_recycler)
    }

    override fun getFolderRecycler(rootView: View): RecyclerView {
        return rootView.findViewById(R.id.fragment_article_folder)
    }

    /**
     * Returns a new layout manager on each call rather than a shared one.
     */
    override fun getOtherLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * requireView throws IllegalStateException if this is called while the fragment has no view;
     * the same holds for the other methods here that use it.
     */
    override fun getScrollView(): NestedScrollView {
        return requireView().findViewById(R.id.fragment_article_scroll)
    }

    override fun getCommentStartButton(rootView: View): View {
        return rootView.findViewById(R.id.fragment_article_comment_start)
    }

    /**
     * The start button, comment list and comment title always get the same visibility together.
     */
    override fun commentSetVisibility(visibility: Int) {
        requireView().findViewById<Button>(R.id.fragment_article_comment_start).visibility = visibility
        requireView().findViewById<RecyclerView>(R.id.fragment_article_comment_recycler).visibility = visibility
        requireView().findViewById<TextView>(R.id.fragment_article_comment_title).visibility = visibility
    }

    /**
     * When connected, both the blender view and the paywall are gone. Otherwise both are shown
     * over the webview area.
     */
    override fun paywallVisibility(isConnected: Boolean) {
        if (isConnected) {
            requireView().findViewById<View>(R.id.fragment_article_webview_blender).visibility = View.GONE
            requireView().findViewById<PaywallView>(R.id.fragment_article_paywall_disconnected).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.fragment_article_webview_blender).visibility = View.VISIBLE
            requireView().findViewById<PaywallView>(R.id.fragment_article_paywall_disconnected).visibility = View.VISIBLE
        }
    }

    override fun getLandingRecycler(rootView: View): RecyclerView {
        return rootView.findViewById(R.id.fragment_article_landing_recycler)
    }

    override fun getLandingLayoutManager(rootView: View): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun getLandingLayout(rootView: View): View {
        return rootView.findViewById(R.id.fragment_article_landing)
    }

    override fun getAppBar(): AppBarLayout {
        return requireView().findViewById(R.id.fragment_article_app_bar)
    }
}
