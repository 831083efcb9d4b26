/*
 * Shows a page in a WebView under a toolbar with a back arrow. The page is loaded either from a
 * URL or from inline HTML. startActivity packs the source, title and external flag into the
 * Intent, and init reads them back to build the toolbar and load the page. A screen event is sent
 * to TagManager each time the screen resumes.
 */
package com.misator.scienceetvie.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.misator.scienceetvie.App
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager

import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    private val LOG_TAG = AboutActivity::class.java.simpleName

    companion object {

        /**
         * These keys are shared by startActivity and init. They are declared var but are only ever
         * read.
         */
        private var ARG_URL = "activity_about_arg_url"
        private var ARG_TITLE = "activity_about_arg_title"
        private var ARG_EXTERNAL = "activity_about_arg_external"

        fun startActivity(context: Context, src: String, title : String, external : Boolean)
        {
            val intent = Intent(context, AboutActivity::class.java)
            intent.putExtra(ARG_URL, src)
            intent.putExtra(ARG_TITLE, title)
            intent.putExtra(ARG_EXTERNAL, external)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_about


    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Missing extras fall back to an empty string and false. So if the external flag is
        // absent, src is treated as HTML.
        val src = intent.getStringExtra(ARG_URL) ?: ""
        val external = intent.getBooleanExtra(ARG_EXTERNAL, false)
        val title = intent.getStringExtra(ARG_TITLE)?: ""

        setToolBar(title)
        // The background colour is set before anything loads, so it shows while the page is still
        // empty.
        activity_about_webview.setBackgroundColor(App.instance.getColorCompat(R.color.colorAccent))

        // External pages are loaded by URL, otherwise src holds the HTML content itself
        if (external) {
            activity_about_webview.loadUrl(src)
            // The initial scale applies only to external pages. Inline HTML keeps the WebView's
            // default scale.
            activity_about_webview.setInitialScale(150)
        }

        else
            activity_about_webview.loadDataWithBaseURL("http://fakeUrl.com/", src, "text/html", "UTF-8", "")

    }

    // The toolbar's up arrow sends android.R.id.home, which closes this activity instead of
    // navigating to a parent.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    // Sent on every resume, so returning to this screen is counted again.
    override fun onResume() {
        super.onResume()
        TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_ABOUT))
    }

    /*
    ----------------------------------------------------
     Setup
    ----------------------------------------------------
    */

    private fun setToolBar(title : String) {

        // The toolbar is configured first and then installed as the action bar. Enabling
        // home-as-up is what makes its navigation icon reach onOptionsItemSelected.
        activity_about_toolbar.setNavigationIcon(R.drawable.picto_back)
        activity_about_toolbar.title = title
        activity_about_toolbar.setTitleTextColor(App.instance.getColorCompat(R.color.colorAccent))
        setSupportActionBar(activity_about_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }
}
