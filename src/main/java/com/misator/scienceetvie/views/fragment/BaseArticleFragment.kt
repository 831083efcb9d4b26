/*
 * Builds a shared article screen whose views come from subclasses through abstract getters; this
 * base wires them up and fills them in. init sets up the view models, web view, toolbar, paywall
 * buttons and lists, then observes the article: each emission scrolls to the top and renders the
 * header and body, while a null emission opens the main activity. displayBody chooses between a
 * truncated body behind the paywall and the full body with folder, landing and comment sections,
 * and onResume runs it again after a login started from the paywall. Links tapped in the web view
 * either open another article through the shared view model or go to an outside app. Full-screen
 * video switches the activity to landscape with hidden system bars, and the orientation and UI
 * flags saved at init are restored when it ends.
 */
package com.misator.scienceetvie.views.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.misator.scienceetvie.App
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.manager.ArticlesManager.ArticleType
import com.misator.scienceetvie.manager.HtmlManager
import com.misator.scienceetvie.manager.PayingManager
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Comment
import com.misator.scienceetvie.util.AppUtils
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.viewmodels.ArticleFragmentViewModel
import com.misator.scienceetvie.viewmodels.ArticleViewModel
import com.misator.scienceetvie.views.activities.CommentActivity
import com.misator.scienceetvie.views.activities.LoginActivity
import com.misator.scienceetvie.views.activities.MainActivity
import com.misator.scienceetvie.views.adapter.CommentListAdapter
import com.misator.scienceetvie.views.adapter.FolderListAdapter
import com.misator.scienceetvie.views.adapter.LandingPageAdapter
import com.misator.scienceetvie.views.adapter.OtherListAdapter
import com.misator.scienceetvie.views.view.PaywallView
import com.misator.scienceetvie.views.view.SettingsFontView
import com.webwag.tools.videoplayer.common.webview.VideoEnabledWebChromeClient
import com.webwag.tools.videoplayer.common.webview.VideoEnabledWebView

abstract class BaseArticleFragment : BasePagerFragment() {

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name rather than this
     * base class.
     */
    private val LOG_TAG = this.javaClass.simpleName
    /**
     * The same key is written by startFragment and read back in onCreate; changing one without the
     * other leaves mArticle null.
     */
    private val ARG_ARTICLE = "fragment_article_arg_article"

    /**
     * Maximum number of body words shown while the paywall applies; displayWebview cuts the body
     * to this count.
     */
    private val LIMIT_WORD_PAYWALL = 25

    /**
     * Scoped to this fragment: article loading, comments, bookmark state and comment reports.
     */
    protected lateinit var mViewModel : ArticleFragmentViewModel
    /**
     * Scoped to the activity when there is one, so it is shared with the activity's other users;
     * it falls back to this fragment's scope otherwise.
     */
    protected lateinit var mViewModelMain : ArticleViewModel

    protected var mArticle : Article? = null
    private lateinit var mWebChromeClient : VideoEnabledWebChromeClient
    /**
     * Saved in init before any full-screen switch and restored by changeSize when full screen
     * ends.
     */
    private var mBaseOrientation = 0
    private var mBaseUiVisibility = 0
    /**
     * Set when the paywall login button is pressed; onResume clears it and redraws the body once.
     */
    private var shouldReload = false

    val article : Article?
    get() = mArticle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no article was stored; it is passed as is to mViewModel.getArticle.
        mArticle = arguments?.getParcelable(ARG_ARTICLE)
    }

    /**
     * initiateViewModel must run first because the later steps observe the lateinit view models;
     * initiateWebview creates mWebChromeClient, which onBackPressed relies on.
     */
    override fun init(rootView: View) {
        initiateViewModel()
        initiateWebview(rootView)
        initiateToolbar(rootView)
        initiatePaywall(rootView)
        initiateOther(rootView)
        initiateComment(rootView)
        initiateFolder(rootView)
        initiateLanding(rootView)

        // Each new article replaces mArticle, so later share, comment and reload actions use the
        // article most recently shown.
        mViewModel.getArticle(mArticle).observe(this, Observer {
            it?.let {
                mArticle = it
                scrollTop()
                displayArticle(it)
            } ?: let {
                context?.let {
                    MainActivity.startActivity(it, null)
                }
            }
        })

        // Defaults to 0 when no activity is attached; these values are what changeSize(false) puts
        // back.
        mBaseOrientation = activity?.requestedOrientation ?: 0
        mBaseUiVisibility = activity?.window?.decorView?.systemUiVisibility ?: 0
    }

    /**
     * The base calls these getters many times with the same root, so each should return the same
     * view instance every time.
     */
    abstract fun getWebview(rootView: View) : VideoEnabledWebView
    abstract fun getWebviewRelative(rootView: View) : View
    abstract fun getStoryBtn(rootView: View) : TextView
    abstract fun getToolbar(rootView: View) : Toolbar
    abstract fun getPaywall(rootView: View) : PaywallView

    /**
     * Called once per article emission, just before displayBody.
     */
    abstract fun displayHeader(article : Article)
    abstract fun commentSetVisibility(visibility : Int)

    abstract fun getOtherRecycler(rootView: View) : RecyclerView
    abstract fun getOtherLayoutManager(): RecyclerView.LayoutManager
    abstract fun getScrollView(): NestedScrollView

    abstract fun getFolderRecycler(rootView: View) : RecyclerView
    abstract fun getLandingRecycler(rootView: View) : RecyclerView
    abstract fun getLandingLayout(rootView: View) : View
    abstract fun getLandingLayoutManager(rootView: View) : RecyclerView.LayoutManager
    abstract fun getCommentRecycler(rootView: View) : RecyclerView
    abstract fun getCommentTitle(rootView: View) : TextView
    abstract fun getCommentStartButton(rootView: View) : View
    abstract fun getAppBar(): AppBarLayout?

    override fun onResume() {
        super.onResume()
        // The flag is cleared before redrawing so a single login round trip triggers only one
        // reload; only the body is redrawn because only it depends on the account state.
        if (shouldReload) {
            shouldReload = false
            scrollTop()
            mArticle?.let {
                displayBody(it)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // When the video chrome client reports true, the back press is treated as fully handled
        // here.
        if (mWebChromeClient.onBackPressed()) {
            return true
        } else {
            view?.let {
                val webview = getWebview(it)
                // Goes back one page in the web view history, but the press is still passed to
                // super afterwards.
                if (webview.canGoBack()) {
                    webview.goBack()
                }
            }
            return super.onBackPressed()
        }
    }

    /**
     * Stores the article as this fragment's arguments and returns the fragment so a factory can
     * chain it; it has to be called before the fragment is added.
     */
    protected fun startFragment(article: Article) : BasePagerFragment {
        val args = Bundle()
        args.putParcelable(ARG_ARTICLE, article)
        arguments = args
        return this
    }

    private fun initiateViewModel() {
        mViewModel = ViewModelProviders.of(this).get(ArticleFragmentViewModel::class.java)
        // When no activity is attached, the fallback gives this fragment its own instance, so
        // nothing is shared.
        mViewModelMain = activity?.let { ViewModelProviders.of(it).get(ArticleViewModel::class.java) } ?: ViewModelProviders.of(this).get(ArticleViewModel::class.java)
    }

    private fun initiateOther(rootView: View) {
        val otherRecycler = getOtherRecycler(rootView)
        otherRecycler.run {
            layoutManager = getOtherLayoutManager()
        }
        // Shows at most three rubric articles: a list of 5 gives subList(0, 3), a list of 2 gives
        // subList(0, 2), and an empty list gives an empty adapter.
        mViewModelMain.getArticleRubric().observe(this, Observer {
            it?.let { list ->
                otherRecycler.run {
                    // only the first three articles of the rubric are shown
                    if (adapter == null) {
                        // The adapter and its listener are created on the first emission only;
                        // later emissions swap the list in place.
                        adapter = OtherListAdapter(list.subList(0, if (list.size < 3) list.size else 3), object : OtherListAdapter.OtherListener {
                            override fun onSelectOther(other: Article) {
                                mViewModelMain.openArticleRubric(other.id)
                            }
                        })
                    } else {
                        (adapter as? OtherListAdapter)?.updateList(list.subList(0, if (list.size < 3) list.size else 3))
                    }
                }
            }
        })
    }

    private fun initiateFolder(rootView: View) {
        getFolderRecycler(rootView).run {
            // Only the layout manager is set here; displayFolder attaches the adapter once a
            // dossier article is shown.
            layoutManager = LinearLayoutManager(this@BaseArticleFragment.context, LinearLayoutManager.VERTICAL, false)
        }
    }

    private fun initiateLanding(rootView: View) {
        getLandingRecycler(rootView).run {
            layoutManager = getLandingLayoutManager(rootView)
            // Each landing item gets the margin on its left and right, so two neighbours end up
            // twice the margin apart.
            addItemDecoration(SpaceDecoration(this@BaseArticleFragment.resources.getDimension(R.dimen.fragment_article_landing_margin).toInt()))
        }
    }

    private fun initiateComment(rootView: View) {
        val recyclerView = getCommentRecycler(rootView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // A null list leaves the adapter as it was, but the title still shows a count of 0.
        mViewModel.getComment().observe(this, Observer {
            val title = getCommentTitle(rootView)
            it?.let {
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = CommentListAdapter(it, mCommentListener)
                } else {
                    (recyclerView.adapter as? CommentListAdapter)?.updateList(it)
                }
            }
            title.text = String.format(getString(R.string.fragment_article_comment_title), it?.size ?: 0)
        })
        // The result of a report started from mCommentListener comes back here and is shown as a
        // toast.
        mViewModel.getReportCommentSuccess().observe(this, Observer {
            // contentIfNotHandled yields each result once, so a re-delivered value does not
            // show the toast again.
            it?.contentIfNotHandled?.let {
                manageReportCommentSuccess(it)
            }
        })

        getCommentStartButton(rootView).setOnClickListener {
            context?.let {
                // Opens the comment screen for the current article's objectId, or for an empty id
                // when no article is loaded yet.
                CommentActivity.startActivity(it, mArticle?.objectId ?: "")
            }
        }
    }

    private fun manageReportCommentSuccess(success : Boolean) {
        activity?.let {
            if (success) {
                Toast.makeText(it, R.string.activity_comment_report_ok, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(it, R.string.activity_comment_report_nok, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls reportComment, and the negative
     * button just closes the dialog.
     */
    private val mCommentListener = object : CommentListAdapter.CommentListener {
        override fun onReportedComment(comment: Comment) {
            context?.let {
                val dialogBuilder = AlertDialog.Builder(it, R.style.AppCompatAlertDialogStyle)
                dialogBuilder.setTitle(getString(R.string.fragment_article_comment_report))
                dialogBuilder.setMessage(getString(R.string.fragment_article_comment_report_check))
                dialogBuilder.setPositiveButton(R.string.yes) { _, _ ->
                    mViewModel.reportComment(comment)
                }
                dialogBuilder.setNegativeButton(R.string.no) { _, _ -> }
                dialogBuilder.create().show()
            }
        }
    }

    /**
     * Folder and landing taps pass only the selected id to the shared view model, which decides
     * what to open.
     */
    private val mFolderListener = object : FolderListAdapter.FolderListener {
        override fun onSelectFolder(folder: Article.Folder) {
            mViewModelMain.openArticleFolder(folder.id)
        }
    }

    private val mLandingListener = object : LandingPageAdapter.LandingListener {
        override fun onSelectLanding(landing: Article.LandingPage) {
            mViewModelMain.openArticleLanding(landing.id)
        }

    }

    private fun initiateWebview(rootView: View) {
        getWebview(rootView).run {
            // handleUri returns true on every path, so the web view never loads a followed link
            // itself; each link is either routed to an article or handed to another app.
            webViewClient = object : WebViewClient() {

                // This overload serves older Android versions, and the WebResourceRequest overload
                // serves newer ones; both end in handleUri.
                override fun shouldOverrideUrlLoading(view: WebView, url : String): Boolean {
                    return handleUri(url)
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return handleUri(request.url.toString())
                }

                private fun handleUri(url : String) : Boolean {
                    // A link that getArticleId accepts opens inside the app; anything else is sent
                    // as ACTION_VIEW, and a failure is logged and shown as a toast.
                    getArticleId(url)?.let {
                        mViewModelMain.openNewArticle(it)
                    } ?: let {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            startActivity(intent)
                        } catch (e: Exception) {
                            MyLog.d(LOG_TAG, "failed to open url: "+ url)
                            Toast.makeText(this@BaseArticleFragment.context, R.string.main_activity_url_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                    return true
                }
            }
        }

        // The chrome client is attached only when the activity's content container is found,
        // because full-screen video is shown in that container.
        activity?.findViewById<ViewGroup>(android.R.id.content)?.let {
            mWebChromeClient = VideoEnabledWebChromeClient(it, getWebview(rootView))
            // Entering or leaving full-screen video is forwarded to changeSize.
            mWebChromeClient.setOnToggledFullscreen { isFullScreen ->
                changeSize(isFullScreen)
            }
            getWebview(rootView).webChromeClient = mWebChromeClient
        }

        // The article is rendered from an HTML template, with scripts allowed and local file
        // access enabled.
        getWebview(rootView).settings.javaScriptEnabled = true
        getWebview(rootView).settings.allowFileAccess = true
        // A transparent background lets the layout behind the web view show through.
        getWebview(rootView).setBackgroundColor(Color.TRANSPARENT)
    }

    private fun initiateToolbar(rootView: View) {
        getToolbar(rootView).run {
            setNavigationIcon(R.drawable.picto_back)
            inflateMenu(R.menu.article_menu)
            // The navigation icon goes through the activity's back handling, which is expected to
            // reach this fragment's onBackPressed.
            setNavigationOnClickListener {
                (activity as? AppCompatActivity)?.onBackPressed()
            }
            setOnMenuItemClickListener {
                when(it.itemId) {
                    R.id.article_menu_share -> {
                        shareArticle()
                        true
                    } R.id.article_menu_bookmark -> {
                        mViewModel.switchBookmark()
                        true
                    } else -> false
                }
            }
            mArticle?.let {
                // The bookmark state is observed only if an article was known at init; each value
                // swaps the menu icon, using the first drawable for true and the second for false.
                mViewModel.getIsBookmark(it.id).observe(this@BaseArticleFragment, Observer {
                    it?.let {
                        val menu = getToolbar(rootView).menu
                        menu?.findItem(R.id.article_menu_bookmark)?.setIcon(if (it) R.drawable.picto_menu_favorite else R.drawable.picto_favorite)
                    }
                })
            }
        }
    }

    private fun initiatePaywall(rootView: View) {
        getPaywall(rootView).findViewById<Button>(R.id.paywall_connect_button).run {
            setOnClickListener {
                this@BaseArticleFragment.context?.let {
                    // The flag is set before launching login so that onResume, after the return,
                    // redraws the body with the new account state.
                    shouldReload = true
                    LoginActivity.startActivity(it)
                }
            }
        }
        getPaywall(rootView).findViewById<Button>(R.id.paywall_subscribe_button).run {
            setOnClickListener {
                this@BaseArticleFragment.context?.let {
                    // Opens a fixed external link through openUrl, which shows a toast when no app
                    // can handle it.
                    openUrl("https://clk.tradedoubler.com/click?p=PROGRAM_ID&a=AFFILIATE_ID&g=GROUP_ID&url=https://www.magazine-shop.example/offers/premium?utm_source=app&utm_medium=paywall-app&utm_campaign=premium&utm_content=app-paywall-subscribe-button")
                }
            }
        }
    }

    private fun scrollTop() {
        // Called before new content is drawn, so a new article or a reloaded body starts at the
        // top.
        getScrollView().scrollTo(0,0)
    }

    private fun displayArticle(article : Article) {
        displayHeader(article)
        displayBody(article)
    }

    private fun displayBody(article : Article) {
        // The body is cut only when all three hold: the rubric is not free,
        // PayingManager.shouldPaid() is true and no account is connected; in that case comments,
        // the folder and the landing sections are all hidden.
        if (!article.rubricType.isFree && PayingManager.shouldPaid() && !AccountManager.isConnected()) {
            displayWebview(article, false)
            commentSetVisibility(View.GONE)
            hideFolder()
            hideLanding()
            paywallVisibility(false)
        } else {
            displayWebview(article, true)

            // The folder list appears only for DOSSIER articles and the landing section only for
            // LANDING_PAGE articles; every other type hides both.
            if (article.type == ArticleType.DOSSIER) {
                displayFolder(article)
            } else  {
                hideFolder()
            }

            if (article.type == ArticleType.LANDING_PAGE) {
                displayLanding(article)
            } else {
                hideLanding()
            }

            commentSetVisibility(View.VISIBLE)
            paywallVisibility(true)
        }
    }

    /**
     * Receives false when the body is truncated behind the paywall and true when the full body is
     * shown.
     */
    abstract fun paywallVisibility(isConnected: Boolean)

    /**
     * The adapter is created on first use; later articles update its list and keep
     * mFolderListener.
     */
    private fun displayFolder(article : Article) {
        view?.let { rootView ->
            getFolderRecycler(rootView).run {
                visibility = View.VISIBLE
                if (adapter == null) {
                    adapter = FolderListAdapter(article.folders, mFolderListener)
                } else {
                    (adapter as? FolderListAdapter)?.updateList(article.folders)
                }
            }
        }
    }

    private fun hideFolder() {
        view?.let { rootView ->
            getFolderRecycler(rootView).visibility = View.GONE
        }
    }

    /**
     * The whole landing layout is made visible, not just its recycler, and hideLanding hides that
     * same layout.
     */
    private fun displayLanding(article : Article) {
        view?.let { rootView ->
            getLandingLayout(rootView).visibility = View.VISIBLE
            getLandingRecycler(rootView).run {
                if (adapter == null) {
                    adapter = LandingPageAdapter(article.landingPage, mLandingListener)
                } else {
                    (adapter as? LandingPageAdapter)?.updateList(article.landingPage)
                }
            }
        }
    }

    private fun hideLanding() {
        view?.let { rootView ->
            getLandingLayout(rootView).visibility = View.GONE
        }
    }

    private fun displayWebview(article : Article, displayFullBody : Boolean) {
        view?.let { rootView ->
            if (article.type == ArticleType.STORY && displayFullBody) {
                getWebviewRelative(rootView).visibility = View.GONE
                getStoryBtn(rootView).visibility = View.VISIBLE

                getStoryBtn(rootView).setOnClickListener {
                    AppUtils.openBrowser(context!!, Uri.parse(article.link))
                }
            } else {
                // Fills placeholders in the shared template; if the template is null, html stays
                // null through every replace and null is loaded.
                var html = HtmlManager.mHtmlArticle
                html = html?.replace("#title#", article.title, false)
                html = html?.replace("#header#", article.abstract, false)
                html = if (displayFullBody) {
                    html?.replace("#description#", article.body, false)
                } else {
                    // The body is split on single spaces: a 3-word body keeps all 3 words, and a
                    // 40-word body keeps the first 25 joined by single spaces. Runs of spaces
                    // count as empty words.
                    html?.replace("#description#", article.body.split(" ").subList(0, if (article.body.split(" ").size < LIMIT_WORD_PAYWALL) article.body.split(" ").size else LIMIT_WORD_PAYWALL).joinToString(" "), false)
                }
                // The mask drops the alpha byte, so for example 0xFF3F51B5 becomes the string
                // #3F51B5 for use in CSS.
                val colorHex = String.format("#%06X", 0xFFFFFF and (App.instance.getColorCompat(R.color.colorPrimary)))
                html = html?.replace("#colorLink#", colorHex, false)

                val sharedPreferences = (activity as? AppCompatActivity)?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // The font size id comes from the app preferences and defaults to MEDIUM; any id
                // other than SMALL or LARGE maps to the medium class.
                val savedFontSizeId = sharedPreferences?.getInt("fontsize", SettingsFontView.FontSize.MEDIUM.id) ?: SettingsFontView.FontSize.MEDIUM.id
                val fontSizeClass = if (savedFontSizeId == SettingsFontView.FontSize.SMALL.id) "font-small" else if (savedFontSizeId == SettingsFontView.FontSize.LARGE.id) "font-large" else "font-medium"
                html = html?.replace("#fontsize#".toRegex(), fontSizeClass)

                // Relative links and resources in the template resolve against Constant.URL_BASE.
                getWebview(rootView).loadDataWithBaseURL(Constant.URL_BASE, html, "text/html", "UTF-8", "")
            }
        }
    }

    // An in-site article link ends with the article id as trailing digits
    private fun getArticleId(url : String) : String? {
        // The URL must be non-empty, start with one of the two site prefixes and be accepted by
        // RubricsManager.isLinkInRubric; otherwise null is returned and handleUri opens it outside
        // the app.
        if (url.isEmpty() || (!url.startsWith("www.news-magazine.example") && !url.startsWith("https://www.news-magazine.example")) || !RubricsManager.isLinkInRubric(url)) return null
        var i = url.length-1
        // For example, a URL ending in /x/12345 stops at the slash and returns 12345, while a URL
        // ending in a non-digit returns null at once.
        if (!Character.isDigit(url[i])) return null
        while (i >= 0 && Character.isDigit(url[i])) {
            i--
        }
        return url.substring(i+1)
    }

    /**
     * Shares the title and link as plain text through a chooser; when no activity can handle it, a
     * long toast is shown instead.
     */
    private fun shareArticle() {
        mArticle?.let {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            val shareBody = String.format(getString(R.string.fragment_article_share_message), it.title, it.link)
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.shared_text)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.fragment_article_share_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns false and shows a toast when no activity can open the URL, and true otherwise.
     */
    private fun openUrl(url: String) : Boolean {
        var ret = true
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: Exception) {
            ret = false
            MyLog.d(LOG_TAG, "failed to open url: "+ url)
            Toast.makeText(context, R.string.fragment_article_url_error, Toast.LENGTH_SHORT).show()
        }
        return ret
    }

    private fun changeSize(isFullScreen : Boolean) {
        // Full screen hides the status and navigation bars, adds sticky immersive mode on KitKat
        // and later, and follows the sensor within landscape; leaving restores the values saved in
        // init.
        if (isFullScreen) {
            var newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            newUiOptions = newUiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
            setUiVisibility(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) newUiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else newUiOptions)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        } else {
            setUiVisibility(mBaseUiVisibility)
            setRequestedOrientation(mBaseOrientation)
        }
    }

    private fun setUiVisibility(visibility : Int) {
        activity?.window?.decorView?.systemUiVisibility = visibility
    }

    private fun setRequestedOrientation(orientation : Int) {
        activity?.requestedOrientation = orientation
    }

    /**
     * Adds equal horizontal space on the left and right of each item and leaves top and bottom
     * untouched.
     */
    inner class SpaceDecoration(private val mSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = mSpace
            outRect.right = mSpace
        }
    }
}
