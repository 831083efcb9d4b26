package com.misator.scienceetvie.views.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.fromHtmlToText
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Photo
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.viewmodels.GalleryViewModel
import com.misator.scienceetvie.views.adapter.GalleryPagerAdapter
import com.misator.scienceetvie.views.view.PhotoViewPager

class GalleryActivity : BaseActivity() {

    private val LOG_TAG = GalleryActivity::class.java.simpleName

    private lateinit var mViewModel : GalleryViewModel
    /**
     * One-based for display: the view model's zero-based position plus one, and 0 until the first
     * position arrives.
     */
    private var mPos = 0
    private var mSize = 0
    /**
     * Latest photo from the view model; shareCurrentPhoto does nothing while this is still null.
     */
    private var mCurrentPhoto: Photo? = null

    companion object {

        private const val ARG_ARTICLE = "activity_gallery_arg_article"

        /**
         * The article travels as an extra that init reads back with getParcelableExtra.
         */
        fun startActivity(context: Context, article: Article) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra(ARG_ARTICLE, article)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_gallery

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        //Init toolbar
        setToolBar()

        //Let the system choose the orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)

        val viewPager = findViewById<PhotoViewPager>(R.id.activity_gallery_pager)

        // getParcelableExtra returns null when the extra is absent, and the value goes to
        // getPhotoList as it is.
        val article = intent.getParcelableExtra<Article>(ARG_ARTICLE)

        // ViewModelProviders scopes the view model to this activity, so it outlives configuration
        // changes such as the rotations allowed above, and the new observers receive the latest
        // LiveData values again.
        mViewModel = ViewModelProviders.of(this).get(GalleryViewModel::class.java)
        mViewModel.getPhotoList(article).observe(this, Observer { photoList ->
            photoList?.let {
                mSize = photoList.size
                setPageCount()

                // The adapter is built once; later lists go through updateList on the existing
                // adapter instead of replacing it.
                if(viewPager.adapter == null) {
                    viewPager.adapter = GalleryPagerAdapter(supportFragmentManager, photoList)
                }
                else
                    (viewPager.adapter as? GalleryPagerAdapter)?.updateList(photoList)
            }

        })

        // For example, pos 2 with 5 photos gives mPos 3, shows the count with 3 and 5, and moves
        // the pager to index 2.
        mViewModel.getCurrentPos().observe(this, Observer { pos ->
            pos?.let {
                mPos = pos + 1
                setPageCount()

                viewPager.currentItem = pos
            }

        })

        mViewModel.getCurrentPhoto().observe(this, Observer { photo ->
            photo?.let{
                findViewById<TextView>(R.id.activity_gallery_copyright).text = String.format(getString(R.string.activity_gallery_copyright), photo.copyright)
                // The caption is converted from HTML to text and trailing newline characters are
                // trimmed, so the TextView ends without a blank line.
                findViewById<TextView>(R.id.activity_gallery_description).text = photo.caption.fromHtmlToText().trimEnd('\n')

                this.mCurrentPhoto = photo
            }
        })

        mViewModel.getIsCaptionVisible().observe(this, Observer { visible ->
            visible?.let {
                // INVISIBLE rather than GONE, so the hidden views keep their space in the layout.
                val visibility = if(visible) View.VISIBLE else View.INVISIBLE
                findViewById<Toolbar>(R.id.activity_gallery_toolbar).visibility = visibility
                findViewById<View>(R.id.activity_gallery_gradient).visibility = visibility
                findViewById<TextView>(R.id.activity_gallery_description).visibility = visibility
                findViewById<TextView>(R.id.activity_gallery_copyright).visibility = visibility
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Each newly selected page is reported to the view model; the other two callbacks are
            // left empty.
            override fun onPageSelected(position: Int) {
                mViewModel.updatePosition(position)
            }
        })
    }

    /**
     * Home acts as back, and share opens the chooser. Any other id returns false without calling
     * super; only a null item reaches super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item!= null){
            when (item.itemId){
                android.R.id.home -> {
                    MyLog.d(LOG_TAG, "pressing the home button")
                    onBackPressed();
                    return true;
                }
                R.id.gallery_menu_share -> {
                    MyLog.d(LOG_TAG, "pressing the share button")
                    shareCurrentPhoto()
                    return true;
                }
            }
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.gallery_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs on every resume, so coming back from the share chooser sends the screen event again.
     */
    override fun onResume() {
        super.onResume()//sendAnalytics
        TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_GALLERY))
    }

    private fun setToolBar() {
        findViewById<Toolbar>(R.id.activity_gallery_toolbar).setNavigationIcon(R.drawable.picto_back)
        setSupportActionBar(findViewById(R.id.activity_gallery_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Called from both the list and position observers, so a change to either value refreshes the
     * text; before a position arrives it shows 0 for mPos.
     */
    private fun setPageCount() {
        findViewById<TextView>(R.id.activity_gallery_count).text =
            String.format(getString(R.string.activity_gallery_count), mPos, mSize)
    }

    private fun shareCurrentPhoto() {
        mCurrentPhoto?.let {
            val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, mCurrentPhoto!!.title)

            val shareBody = java.lang.String.format(
                getString(R.string.activity_gallery_share_message),
                mCurrentPhoto!!.caption,
                String.format(getString(R.string.activity_gallery_copyright), mCurrentPhoto!!.copyright),
                mCurrentPhoto!!.srcTablet
            )

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
            // If no app can handle the chooser, the ActivityNotFoundException is caught and a
            // toast is shown instead of crashing.
            try {
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.shared_text)))
            }
            catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.activity_gallery_share_error, Toast.LENGTH_LONG).show()
            }

        }

    }
}
