/*
 * Opens on the article whose id arrives as an extra and keeps a ViewPager and the view model in
 * step through LiveData. The list observer fills the adapter, and the position observer turns the
 * id into a page. shouldClose ends the activity, and each current article sends a screen stat.
 * Page swipes go back through updatePosition. Back is offered first to the page, then to
 * openParentArticle, and only then closes the activity.
 */
package com.misator.scienceetvie.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.viewmodels.ArticleViewModel
import com.misator.scienceetvie.views.adapter.ArticlePagerAdapter
import com.misator.scienceetvie.views.fragment.BasePagerFragment

/**
 * Pages through the current article list of ArticlesManager, starting at the given article. The
 * fragments share this activity's ArticleViewModel to open other lists and go back to the parent.
 */
class ArticleActivity : BaseActivity() {

    companion object {

        private const val ARG_ID = "activity_article_arg_id"

        fun startActivity(context: Context, articleId: String) {
            val intent = Intent(context, ArticleActivity::class.java)
            intent.putExtra(ARG_ID, articleId)
            context.startActivity(intent)
        }
    }

    private lateinit var mViewModel: ArticleViewModel
    private lateinit var mViewPager: ViewPager
    private lateinit var mAdapter: ArticlePagerAdapter

    override fun getLayoutId() = R.layout.activity_article

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        mViewPager = findViewById(R.id.activity_article_pager)
        // Starts empty; the list observer fills it.
        mAdapter = ArticlePagerAdapter(supportFragmentManager, listOf())
        mViewPager.adapter = mAdapter

        mViewModel = ViewModelProviders.of(this).get(ArticleViewModel::class.java)

        // Observed before the position, so the pager holds the new list when the position arrives
        mViewModel.getArticleList().observe(this, Observer { list ->
            list?.let {
                mAdapter.updateList(it)
            }
        })

        // A missing extra becomes an empty id; a position of null or -1 leaves the pager where it
        // is.
        mViewModel.getArticlePosition(intent.getStringExtra(ARG_ID) ?: "").observe(this, Observer { pos ->
            if (pos != null && pos != -1)
                mViewPager.currentItem = pos
        })

        mViewModel.getShouldClose().observe(this, Observer {
            // The event is read only once, so a value delivered again after recreation does not
            // close the activity a second time.
            if (it?.contentIfNotHandled == true)
                finish()
        })

        mViewModel.getCurrentArticle().observe(this, Observer { article ->
            article?.let {
                // Sends the article's dimension11 as stat dimension 11 with the article screen.
                TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_ARTICLE).addDimension(11, it.dimension11))
            }
        })

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Reports each selected page, so the view model's position follows swipes.
                mViewModel.updatePosition(position)
            }
        })
    }

    override fun onBackPressed() {
        // The page first leaves full-screen video or steps back in its web view
        if ((mAdapter.getRegisteredFragment(mViewPager.currentItem) as? BasePagerFragment)?.onBackPressed() == true)
            return
        // openParentArticle answers true when it moved to a parent list; false means there is
        // none, and the activity closes.
        if (!mViewModel.openParentArticle())
            super.onBackPressed()
    }
}
