/*
 * Hosts the home screen: a vertical list of article groups fed by MainViewModel, a navigation
 * drawer whose panel swaps between rubric, bookmark and settings fragments, and a header mask that
 * fades and slides as the list scrolls. The view model holds nearly all state, and the activity
 * observes the LiveData streams registered in init, turning them into adapter updates, fragment
 * transactions, toasts and activity launches. Push links that arrive as intent extras are parsed
 * in checkPush into a rubric or article id and handed back to the view model, and onStart also
 * shows any pending Batch in-app message. Scroll deltas accumulate in mIterationY, which
 * iterateHeader maps onto the mask's alpha and offset.
 */
package com.misator.scienceetvie.views.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.batch.android.Batch
import com.google.android.material.navigation.NavigationView
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.ArticlesWrapper
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.viewmodels.MainViewModel
import com.misator.scienceetvie.views.adapter.ArticleWrapperAdapter
import com.misator.scienceetvie.views.fragment.BaseFragment
import com.misator.scienceetvie.views.fragment.BookmarkFragment
import com.misator.scienceetvie.views.fragment.RubricFragment
import com.misator.scienceetvie.views.fragment.SettingsFragment

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Locale

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    companion object {
        /**
         * Launches this screen with FLAG_ACTIVITY_CLEAR_TOP, so activities stacked above an
         * existing MainActivity are cleared, and keeps the task out of the recents list. Any
         * extras given, such as push data, are copied onto the intent, where checkPush later reads
         * them.
         */
        fun startActivity(context: Context, extras: Bundle? ) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            if (extras != null) intent.putExtras(extras)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Assigned first in init, because every initiate* method and checkPush reads it and a lateinit
     * access before assignment throws.
     */
    private lateinit var mViewModel : MainViewModel
    /**
     * Extras of the launching intent. checkPush consumes them and sets this back to null once it
     * finds the push URL key.
     */
    var mPushBundle: Bundle? = null

    private val LOG_TAG = this.javaClass.simpleName

    /**
     * Scroll distance in pixels over which the header mask goes from alpha 0 to alpha 1.
     */
    private val mMaxIteration = 800

    /**
     * Collapsed header height. Subtracted from mBarMaxSize, it gives how far the mask slides up.
     */
    var mBarMinSize = 0

    var mBarMaxSize = 0

    /**
     * Running sum of vertical scroll deltas. It is reset to 0 when the view model asks to scroll
     * to the top.
     */
    private var mIterationY = 0

    private val CELL_PER_ROW = 4
    /**
     * Integer division rounds the half up: (4 + 1) / 2 = 2.
     */
    private val HALF_ROW = (CELL_PER_ROW + 1) / 2

    override fun onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        when {
            drawer_layout.isDrawerOpen(GravityCompat.START) -> {
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Returning true marks the tapped item as selected. Closing the drawer is the only action
     * taken here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun init(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // A push is routed before the first rubric load, which would otherwise block the pushed rubric
        mPushBundle = intent.extras
        checkPush()

        initiateToolbar()

        initiateRecycler()

        initiateDrawer()

        initiateLoading()

        initiateOpening()
    }

    override fun onStart() {
        super.onStart()
        // Runs again on every start, so a push URL carried by the current intent is routed each
        // time, until checkPush strips the key.
        if (mViewModel == null) {
            mViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        }
        mPushBundle = intent.extras
        MyLog.d(LOG_TAG, "init ************** mPushBundle: $mPushBundle")
        checkPush()
        handlePendingMessageBatch()
    }

    override fun onResume() {
        super.onResume()

        // Sends a home-screen stat on every resume, including a return from an article.
        TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_HOME))
    }

    private fun initiateRecycler() {
        main_recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        main_recycler.addOnScrollListener(mScrollListener)

        // The first non-null list creates the adapter with mArticleListener. Later lists go to
        // updateArticlesList, so scroll position and the scroll listener stay attached to the same
        // adapter.
        mViewModel.getArticleWrapperList().observe(this, Observer { list ->
            if (list != null) {
                if (main_recycler.adapter == null) {
                    main_recycler.adapter = ArticleWrapperAdapter(list, mArticleListener)
                } else {
                    (main_recycler.adapter as? ArticleWrapperAdapter)?.updateArticlesList(list)

                    MyLog.d(LOG_TAG, "UPDATE LIST TO SIZE ${list.size}")
                }
            }
        })

        mViewModel.getArticleMore().observe(this, Observer {
            // Appends a page of groups. It acts only when contentIfNotHandled yields non-null
            // content and the adapter already exists, so a page that arrives before the first list
            // is dropped.
            val articles: ArrayList<ArticlesWrapper>? = it?.contentIfNotHandled

            if (articles != null) {
                if (main_recycler.adapter != null) {
                    (main_recycler.adapter as? ArticleWrapperAdapter)?.addArticles(articles)
                }
            }
        })

        mViewModel.getScrollingTop().observe(this, Observer {
            val should: Boolean? = it?.contentIfNotHandled

            if (should != null && should) {
                main_recycler.layoutManager?.scrollToPosition(0)
                // With mIterationY at 0, iterateHeader computes alpha 1 - 800/800 = 0 and offset
                // 0, so the header is shown fully expanded again.
                mIterationY = 0
                iterateHeader()
            }
        })
    }

    private fun initiateToolbar() {
        setSupportActionBar(activity_main_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Phones collapse to the theme's action bar height when that attribute resolves and fall
        // back to the header_min dimension otherwise. Tablets always use the dimension.
        if (!Constant.IS_TABLET) {
            val tv = TypedValue()
            mBarMinSize = if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                TypedValue
                    .complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            } else {
                resources.getDimensionPixelSize(R.dimen.activity_main_header_min)
            }
        } else {
            mBarMinSize = resources.getDimensionPixelSize(R.dimen.activity_main_header_min)
        }
        mBarMaxSize = resources.getDimensionPixelSize(R.dimen.activity_main_header)

        mViewModel.getCurrentRubricName().observe(this, Observer {
            // A non-null rubric name gives a transparent toolbar showing that name. Null restores
            // the background drawable and empties the title.
            if (it != null) {
                activity_main_toolbar.setBackgroundResource(R.color.transparent)
                activity_main_toolbar_title.text = it
            } else {
                activity_main_toolbar.setBackgroundResource(R.drawable.main_toolbar_background)
                activity_main_toolbar_title.text = ""

            }
        })


    }

    private fun initiateDrawer() {
        // The drawer covers 84% of the screen width on phones and 31% on tablets. For example, a
        // 1080 px phone gives 1080 × 0.84 = 907.2, truncated to 907 px.
        nav_view.layoutParams.width = if (!Constant.IS_TABLET) {
            (Constant.SCREEN_WIDTH * 0.84f).toInt()
        } else {
            (Constant.SCREEN_WIDTH * 0.31f).toInt()
        }

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, activity_main_toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Turning off the built-in indicator lets picto_menu appear instead. The click listener
        // then opens or closes the drawer itself, since the toggle no longer does.
        toggle.isDrawerIndicatorEnabled = false
        toggle.setHomeAsUpIndicator(R.drawable.picto_menu)
        toggle.toolbarNavigationClickListener = View.OnClickListener {
            if (drawer_layout.isDrawerVisible(GravityCompat.START)) {
                drawer_layout.closeDrawer(GravityCompat.START)
            } else {
                drawer_layout.openDrawer(GravityCompat.START)
            }
        }
        nav_view.setNavigationItemSelectedListener(this)

        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Toolbar and list shift right by the drawer's revealed width, so the content is
                // pushed aside rather than covered. At slideOffset 0.5 on a 907 px drawer, both
                // move by 453.5 px.
                activity_main_toolbar.translationX = drawerView.width * slideOffset
                main_recycler.translationX = slideOffset * drawerView.width
            }

            override fun onDrawerClosed(drawerView: View) {
                // Each close resets the panel to the rubric tab, so the next opening starts there
                // whatever tab was last shown.
                mViewModel.selectTab(MainViewModel.NavigationTab.RUBRIC)

                TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_HOME))
            }

            override fun onDrawerOpened(drawerView: View) {
                TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_RUBRIC))
            }

        })

        mViewModel.getCurrentTab().observe(this, Observer {
            if (it != null) {
                val fm = supportFragmentManager
                val fragment: BaseFragment?
                when (it) {
                    MainViewModel.NavigationTab.RUBRIC -> fragment = RubricFragment()
                    MainViewModel.NavigationTab.BOOKMARK -> fragment = BookmarkFragment()
                    MainViewModel.NavigationTab.SETTINGS -> fragment = SettingsFragment()
                    else -> fragment = RubricFragment()
                }
                fm.beginTransaction().replace(R.id.nav_container, fragment).commit()
            }
        })

        // Each new rubric position sets mShouldScroll and, when the position is non-null, closes
        // the drawer so the chosen rubric's list is visible.
        mViewModel.getCurrentRubricPos().observe(this, Observer {
            mShouldScroll = true

            if (it != null) {
                drawer_layout.closeDrawer(GravityCompat.START)
            }
        })
    }

    private fun initiateLoading() {
        mViewModel.getLoading().observe(this, Observer {
            val loading : Boolean? = it?.contentIfNotHandled

            if (loading != null) {
                MyLog.d(LOG_TAG, "IS LOADING $loading")
                // INVISIBLE rather than GONE keeps the progress view's space in the layout, so
                // nothing shifts when loading toggles.
                activity_main_progress.visibility = if (loading) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    private fun initiateOpening() {
        mViewModel.getExternalLinkEvent().observe(this, Observer {
            val url : String? = it?.contentIfNotHandled

            if (url != null) {
                openUrl(url, false)
            }
        })

        mViewModel.getOpenArticleResponse().observe(this, Observer {
            val articleId : String? = it?.contentIfNotHandled

            if (articleId != null) {
                // An empty id is the failure signal and shows an error toast instead of opening.
                if (articleId.isNotEmpty()) {
                    ArticleActivity.startActivity(this, articleId)
                } else {
                    Toast.makeText(this, R.string.main_activity_open_error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Maps mIterationY from 0 to 800 onto an alpha from 0 to 1 and slides the mask up by alpha ×
     * (max − min). For example, with mIterationY 200 and a 144 px gap, alpha is 1 − 600/800 = 0.25
     * and translationY is −36. Past 800, the else branch pins the mask fully collapsed, but only
     * once, while its alpha is not yet 1.
     */
    private fun iterateHeader() {
        if (mMaxIteration >= mIterationY) {
            val alpha = 1f - ((mMaxIteration.toFloat() - mIterationY) / mMaxIteration) // 0 -> 1

            activity_main_mask.alpha = alpha
            activity_main_mask.translationY = -((mBarMaxSize - mBarMinSize) * alpha)
        } else if (activity_main_mask.alpha != 1f){
            activity_main_mask.alpha = 1f
            activity_main_mask.translationY = -(mBarMaxSize - mBarMinSize).toFloat()
        }
    }

    private fun openUrl(url: String, forceBrowser: Boolean): Boolean {
        var success = false

        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        // With forceBrowser set, the view intent is pinned to the process name of the first
        // activity that handles a generic web address, so a browser opens the link instead of
        // another app that claims it.
        if (forceBrowser) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://google.com"))
            val resolveInfo = packageManager?.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            if (resolveInfo != null && resolveInfo.isNotEmpty()) {
                viewIntent.setPackage(resolveInfo[0].activityInfo.processName)
            }
        }

        try {
            startActivity(viewIntent)
            success = true
        } catch (e: Exception) {
            // If the pinned launch fails, the call retries once without pinning. That retry passes
            // false, so it cannot recurse again, and it is the branch that shows the error toast.
            if (forceBrowser) {
                success = openUrl(url, false)
            } else {
                MyLog.d(LOG_TAG, "failed to open url: $url")
                Toast.makeText(this, R.string.main_activity_url_error, Toast.LENGTH_SHORT).show()
            }
        }
        return success
    }

    private fun checkPush() {
        MyLog.d(LOG_TAG, "checkPush mPushBundle: ${mPushBundle!=null}")
        if (mPushBundle != null) {
            if (mPushBundle?.containsKey(PushActivity.ARG_ACTION_URL) == true) {
                var url = mPushBundle?.getString(PushActivity.ARG_ACTION_URL)
                MyLog.d(LOG_TAG, "checkPush urlScheme: $url")
                // Removing the key from the intent, and nulling the bundle, means a later onStart
                // calling checkPush again will not route the same push twice.
                intent.removeExtra(PushActivity.ARG_ACTION_URL)

                mPushBundle = null

                var pushData: String? = null

                val PUSH_SCHEME = getString(R.string.push_scheme)

                if (url !=null) {
                    if (url.startsWith("http://")) {
                        url = url.substring(7)
                    }

                    val urlScheme = url
                        .replace("$PUSH_SCHEME//", PUSH_SCHEME + "://")

                    // Only links in the app's own scheme give pushData. Anything else falls
                    // through to the trailing-digits article lookup below.
                    if (urlScheme.startsWith("$PUSH_SCHEME://")) {
                        pushData = urlScheme
                            .substring("$PUSH_SCHEME://".length).uppercase(
                            Locale.getDefault())
                    }

                    MyLog.d(LOG_TAG, "checkPush pushData: $pushData")

                    if (pushData != null) {
                        // Check if it is an rubric
                        if (mViewModel.checkAndOpenRubric(pushData)) {
                            return
                        }

                        mViewModel.openSoloArticle(pushData)
                    } else {
                        // Check if it is an article
                        val articleId = getArticleId(urlScheme)

                        if (articleId != null) {
                            mViewModel.openSoloArticle(articleId)
                        }
                    }
                }
            }
        }
    }

    private fun handlePendingMessageBatch() {
        // Shows an in-app message that Batch queued while this screen was not ready to display it.
        val message = Batch.Messaging.popPendingMessage()
        if (message != null) {
            Batch.Messaging.show(this, message)
        }
    }

    /**
     * Returns the run of trailing digits, or null when the text is empty or its last character
     * isn't a digit. For example, "site/news/12345" gives "12345", and an all-digit string comes
     * back whole.
     */
    private fun getArticleId(url: String): String? {
        var idStartIndex = url.length
        var lastCharIndex = url.length -1

        // The isEmpty test short-circuits first, so an empty string never reaches url[-1].
        if (url.isEmpty() || !Character.isDigit(url[lastCharIndex])) {
            return null
        }

        while (lastCharIndex >= 0 && Character.isDigit(url[lastCharIndex])) {
            idStartIndex = lastCharIndex
            lastCharIndex = lastCharIndex -1
        }

        return url.substring(idStartIndex)
    }

    private var mShouldScroll = true

    /**
     * Tapping "more" on a group sets mShouldScroll to true and loads that group's type. Reaching
     * the list's end sets it to false and asks for the next page.
     */
    private val mArticleListener : ArticleWrapperAdapter.ArticleListener = object: ArticleWrapperAdapter.ArticleListener {
        override fun onSelectMore(type: ArticlesWrapper.WrapperType) {
            mShouldScroll = true

            mViewModel.loadData(type)
        }

        override fun onSelectArticle(article: Article) {
            mViewModel.openHomeArticle(article.id)
        }

        override fun onEndReach() {
            MyLog.d(LOG_TAG, "LOAD MORE")

            mShouldScroll = false

            mViewModel.loadMore()
        }
    }

    private val mScrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Top is checked before bottom, so a list too short to scroll either way reports only
            // reaching the top.
            if (!recyclerView.canScrollVertically(-1)) {
                onScrolledToTop()
            } else if (!recyclerView.canScrollVertically(1)) {
                onScrolledToBottom()
            }
            // Both directions add the signed dy to mIterationY, so scrolling up lowers it and
            // re-expands the header through iterateHeader.
            if (dy < 0) {
                onScrolledUp(dy)
            } else if (dy > 0) {
                onScrolledDown(dy)
            }
        }

        fun onScrolledUp(dy: Int) {
            onScrolledUp()

            mIterationY += dy

            iterateHeader()
        }

        fun onScrolledDown(dy: Int) {
            onScrolledDown()

            mIterationY += dy

            iterateHeader()
        }

        fun onScrolledUp() {}

        fun onScrolledDown() {}

        fun onScrolledToTop() {}

        fun onScrolledToBottom() {}
    }
}
