/*
 * Builds the tablet layout of an article page: it hands the base article fragment the views it
 * drives, through getters that look each one up by id, and lays out the header in one of two ways.
 * init gives both tag lists a wrapping row layout and attaches an app-bar listener that
 * cross-fades the toolbar and the header and reports how much of the bar is shown to
 * mViewModelMain. displayHeader fills the toolbar, then for a playable video shows the in-body
 * title block and hides the picture header, and for anything else does the reverse. Each header
 * path filters the tags and reuses its list's adapter once one exists.
 */
package com.misator.scienceetvie.views.fragment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.views.activities.GalleryActivity
import com.misator.scienceetvie.views.adapter.TagsListAdapter
import com.misator.scienceetvie.views.view.PaywallView
import com.webwag.tools.videoplayer.common.webview.VideoEnabledWebView

class ArticleTabletFragment : BaseArticleFragment() {
    private val LOG_TAG = this::class.java.simpleName
    override fun getLayoutId() = R.layout.fragment_article_tablet
    /**
     * Column count of the landing grid built in getLandingLayoutManager.
     */
    val CELL_PER_ROW_LANDING = 4

    companion object {
        fun startFragment(article: Article): BasePagerFragment = ArticleTabletFragment().startFragment(article)
    }

    // Fades the toolbar in and the header out while the app bar collapses
    private val mOffsetListener: AppBarLayout.OnOffsetChangedListener =
        object : AppBarLayout.OnOffsetChangedListener {
            // Starts at -1 and is read from the app bar on the first callback only, so later
            // changes to totalScrollRange are not seen here.
            var scrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 (expanded) down to -scrollRange (collapsed), so this
                // value goes from 1 to -1 and crosses 0 at half collapse, while
                // percentToolbarDisplayed goes from 1 to 0; with scrollRange 400 and offset -300
                // they are -0.5 and 0.25.
                val percentToolbarPosition = (scrollRange + 2.0f * verticalOffset) / scrollRange
                val percentToolbarDisplayed = (scrollRange + verticalOffset) / scrollRange.toFloat()
                // Passes the fraction still shown, with the article id, which is null when no
                // article is set.
                mViewModelMain.setPercentToolbarDisplayed(mArticle?.id, percentToolbarDisplayed)
                // The toolbar stays transparent for the first half of the collapse, then fades in
                // to 1 at full collapse; offset -300 of 400 gives alpha 0.5.
                requireView().findViewById<LinearLayout>(R.id.fragment_article_tablet_toolbar_layout)
                    .alpha = if (percentToolbarPosition > 0F) 0F else -percentToolbarPosition
                // The header stays opaque for the first half, then fades to 0 at full collapse,
                // mirroring the toolbar so their alphas add up to 1 past the midpoint.
                requireView().findViewById<ConstraintLayout>(R.id.fragment_article_tablet_header_layout)
                    .alpha = if (percentToolbarPosition > 0F) 1F else percentToolbarPosition + 1
                // Moves the toolbar 200 pixels up when fully expanded and brings it to 0 when
                // collapsed; at 0.25 displayed it sits at -50.
                requireView().findViewById<LinearLayout>(R.id.fragment_article_tablet_toolbar_layout)
                    .translationY = -200 * percentToolbarDisplayed

            }
        }

    /**
     * Runs the base setup first, then configures the tag lists and the app bar.
     */
    override fun init(rootView: View) {
        super.init(rootView)

        // Row direction with flex-start makes tag chips flow left to right and wrap onto new
        // lines; each list gets its own manager because a RecyclerView layout manager can serve
        // only one list.
        val tagsRecyclerLayout = FlexboxLayoutManager(context)
        tagsRecyclerLayout.flexDirection = FlexDirection.ROW
        tagsRecyclerLayout.justifyContent = JustifyContent.FLEX_START
        rootView.findViewById<RecyclerView>(R.id.fragment_article_tablet_tags)
            .layoutManager =
            tagsRecyclerLayout
        val tagsHeaderRecyclerLayout = FlexboxLayoutManager(context)
        tagsHeaderRecyclerLayout.flexDirection = FlexDirection.ROW
        tagsHeaderRecyclerLayout.justifyContent = JustifyContent.FLEX_START
        rootView.findViewById<RecyclerView>(R.id.fragment_article_tablet_header_tags)
            .layoutManager =
            tagsHeaderRecyclerLayout

        // Attaches the listener defined above to the app bar of this view.
        rootView.findViewById<AppBarLayout>(R.id.fragment_article_tablet_app_bar)
            .addOnOffsetChangedListener(mOffsetListener)
    }

    override fun displayHeader(article: Article) {
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_toolbar_title)
            .text = article.title
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_toolbar_rubric).text =
            article.rubric

        // Both conditions are needed: a video article whose web URL is empty falls back to the
        // picture header.
        if (article.type === ArticlesManager.ArticleType.ARTICLE_VIDEO && article.video.videoWebUrl.isNotEmpty()) {
            formatArticleForVideo(article)
        } else {
            formatArticleForNonVideo(article)
        }
    }

    /**
     * Shows or hides the comment button, list and title together with the single visibility value
     * given.
     */
    override fun commentSetVisibility(visibility: Int) {
        requireView().findViewById<Button>(R.id.fragment_article_tablet_comment_start).visibility =
            visibility
        requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_comment_recycler).visibility =
            visibility
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_comment_title).visibility =
            visibility
    }

    /**
     * When connected, the overlay over the web view and the paywall are both removed from layout;
     * otherwise both are shown.
     */
    override fun paywallVisibility(isConnected: Boolean) {
        if (isConnected) {
            requireView().findViewById<View>(R.id.fragment_article_tablet_webview_blender).visibility =
                View.GONE
            requireView().findViewById<PaywallView>(R.id.fragment_article_tablet_paywall_disconnected).visibility =
                View.GONE
        } else {
            requireView().findViewById<View>(R.id.fragment_article_tablet_webview_blender).visibility =
                View.VISIBLE
            requireView().findViewById<PaywallView>(R.id.fragment_article_tablet_paywall_disconnected).visibility =
                View.VISIBLE
        }
    }

    /**
     * The getters below give the base class this layout's views; each looks its view up again on
     * every call.
     */
    override fun getToolbar(rootView: View): Toolbar = rootView.findViewById(R.id.fragment_article_tablet_toolbar)

    override fun getPaywall(rootView: View): PaywallView =
        rootView.findViewById(R.id.fragment_article_tablet_paywall_disconnected)

    override fun getWebview(rootView: View): VideoEnabledWebView =
        rootView.findViewById(R.id.fragment_article_tablet_webview)

    override fun getWebviewRelative(rootView: View): View =
        rootView.findViewById(R.id.fragment_article_tablet_webview_relative)

    override fun getStoryBtn(rootView: View): TextView = rootView.findViewById(R.id.fragment_article_tablet_story_btn)

    override fun getCommentRecycler(rootView: View): RecyclerView = rootView.findViewById(R.id.fragment_article_tablet_comment_recycler)

    override fun getCommentTitle(rootView: View): TextView = rootView.findViewById(R.id.fragment_article_tablet_comment_title)

    override fun getOtherRecycler(rootView: View): RecyclerView = rootView.findViewById(R.id.fragment_article_tablet_other_recycler)

    override fun getFolderRecycler(rootView: View): RecyclerView = rootView.findViewById(R.id.fragment_article_tablet_folder)

    /**
     * Other articles scroll in a single horizontal row.
     */
    override fun getOtherLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    /**
     * Uses requireView rather than a passed root, so it only works once the fragment's view
     * exists.
     */
    override fun getScrollView(): NestedScrollView =
        requireView().findViewById<NestedScrollView>(R.id.fragment_article_tablet_scroll)

    override fun getCommentStartButton(rootView: View): View =
        rootView.findViewById<Button>(R.id.fragment_article_tablet_comment_start)

    override fun getLandingRecycler(rootView: View): RecyclerView = rootView.findViewById(R.id.fragment_article_tablet_landing_recycler)

    /**
     * Landing items fill a grid of CELL_PER_ROW_LANDING columns.
     */
    override fun getLandingLayoutManager(rootView: View): RecyclerView.LayoutManager = GridLayoutManager(context, CELL_PER_ROW_LANDING)

    override fun getLandingLayout(rootView: View): View = rootView.findViewById(R.id.fragment_article_tablet_landing)

    override fun getAppBar(): AppBarLayout =
        requireView().findViewById<AppBarLayout>(R.id.fragment_article_tablet_app_bar)

    /**
     * Video layout: title, author, rubric, date and tags show in the body, the header layout
     * leaves the layout, and the picture and its mask turn invisible but keep their space.
     */
    private fun formatArticleForVideo(article: Article) {
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_title).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_author).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_rubric).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_date).visibility =
            View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_tags).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_title).text =
            article.title
        // The author name is inserted into the fragment_article_author format string.
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_author).text =
            String.format(
                getString(R.string.fragment_article_author),
                article.author
            )
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_rubric).text =
            article.rubric
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_date).text =
            article.formattedTimeDetail
        requireView().findViewById<ConstraintLayout>(R.id.fragment_article_tablet_header_layout).visibility =
            View.GONE
        requireView().findViewById<ImageView>(R.id.fragment_article_tablet_picture).visibility =
            View.INVISIBLE
        requireView().findViewById<View>(R.id.fragment_article_tablet_picture_mask).visibility =
            View.INVISIBLE
        val listTag = article.listTag
        // Drops empty tags and tags not starting with an uppercase letter, so "Climat", "" and
        // "ocean" leave only "Climat"; the isEmpty test runs first so first() is never called on
        // an empty string.
        listTag.removeAll { it.isEmpty() || !it.first().isUpperCase() }
        // The adapter is created on the first display only, with flag true; later displays hand
        // the new list to the existing adapter, and nothing is updated if it is not a
        // TagsListAdapter.
        if (requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_tags).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_tags).adapter =
                TagsListAdapter(
                    listTag,
                    true
                )
        } else {
            (requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_tags)
                .adapter as? TagsListAdapter)?.updateList(listTag)
        }
    }

    /**
     * Picture layout: the header frame and header title are sized from the screen width, the body
     * text block is removed, and the header shows the same fields as the video path.
     */
    private fun formatArticleForNonVideo(article: Article) {
        // With a SCREEN_WIDTH of 2000 the frame gets 800 and the title 1180, so together they take
        // 99 percent of the width.
        requireView().findViewById<View>(R.id.fragment_article_tablet_header_frame)
            ?.let { frame ->
                frame.layoutParams?.width = (Constant.SCREEN_WIDTH * 0.4f).toInt()
            }
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_header_title)
            ?.let { title ->
                title.layoutParams?.width = (Constant.SCREEN_WIDTH * 0.59f).toInt()
            }
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_title).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_author).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_rubric).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_date).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_tags).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_header_title).text =
            article.title
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_header_author).text =
            String.format(
                getString(R.string.fragment_article_author),
                article.author
            )
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_header_rubric).text =
            article.rubric
        requireView().findViewById<TextView>(R.id.fragment_article_tablet_header_date).text =
            article.formattedTimeDetail
        // The header layout and the picture with its mask become visible again, undoing what the
        // video path hid.
        requireView().findViewById<ConstraintLayout>(R.id.fragment_article_tablet_header_layout).visibility =
            View.VISIBLE
        requireView().findViewById<View>(R.id.fragment_article_tablet_picture_mask).visibility =
            View.VISIBLE
        requireView().findViewById<ImageView>(R.id.fragment_article_tablet_picture).visibility =
            View.VISIBLE
        // Loads the device-specific image, with picto_no_picture as the fallback drawable.
        requireView().findViewById<ImageView>(R.id.fragment_article_tablet_picture)
            .putPictureFromPath(article.imageForDevice, R.drawable.picto_no_picture, null)
        requireView().findViewById<ImageView>(R.id.fragment_article_tablet_picture).contentDescription = article.alt
        // Tapping the picture opens the gallery for this article, but only while the fragment
        // still has a context.
        requireView().findViewById<ImageView>(R.id.fragment_article_tablet_picture)
            .setOnClickListener {
                context?.let { GalleryActivity.startActivity(it, article) }
            }
        val listTag = article.listTag
        listTag.removeAll { it.isEmpty() || !it.first().isUpperCase() }
        // Same filtering and adapter reuse as the video path, but on the header tag list and with
        // flag false.
        if (requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_header_tags).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_header_tags).adapter =
                TagsListAdapter(
                    listTag,
                    false
                )
        } else {
            (requireView().findViewById<RecyclerView>(R.id.fragment_article_tablet_header_tags)
                .adapter as? TagsListAdapter)?.updateList(
                listTag
            )
        }
    }
}
