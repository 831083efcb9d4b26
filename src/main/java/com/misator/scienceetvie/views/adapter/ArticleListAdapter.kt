/*
 * Binds an ArticlesWrapper's article list to a RecyclerView, choosing a cell layout from the
 * wrapper's type and reporting taps to an ArticleListener. getItemViewType turns that type into an
 * enum ordinal, and onCreateViewHolder maps each ordinal to one of five holder classes built on
 * ArticleViewHolder. onBindViewHolder passes each article to the holder's defineArticle, which
 * fills the shared title, rubric and picture views before subclasses add their own icons, sizes
 * and margins. The holders are inner classes, so click handlers and the archive layout read the
 * adapter's current wrapper, which updateWrapper can replace at any time.
 */
package com.misator.scienceetvie.views.adapter

import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.misator.scienceetvie.App
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.extensions.toSp
import com.misator.scienceetvie.manager.ArticlesManager.ArticleType
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.ArticlesWrapper

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils

/**
 * The wrapper is mutable so updateWrapper can swap the whole data set, and with it the view types,
 * without rebuilding the adapter.
 */
class ArticleListAdapter(private var wrapper: ArticlesWrapper, private val listener: ArticleListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks for tapping an article cell and for the archive header's "more" view.
     */
    interface ArticleListener {
        fun onSelectArticle(article: Article)
        fun onSelectMore(type: ArticlesWrapper.WrapperType)
    }

    override fun getItemViewType(position: Int): Int {
        // Example for the alternating tablet type: positions 0 and 5 are big, 1 to 4 are basic,
        // then 6 and 11 are big. The position == 0 test is already covered by position % 6 == 0.
        return if (wrapper.type.ordinal == ArticlesWrapper.WrapperType.BASIC_ALTERNATE_TABLET.ordinal) {
            // Big cells at both ends of every group of six items
            if ((position == 0 || position % 6 == 0 || (position + 1) % 6 == 0))
                ArticlesWrapper.WrapperType.BASIC_BIG_ALTERNATE_TABLET.ordinal
            else
                ArticlesWrapper.WrapperType.BASIC.ordinal
        } else
            wrapper.type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View types are WrapperType ordinals, so this chain must match the values getItemViewType
        // returns. THEORY and the big alternating cell share a holder class but inflate different
        // layouts.
        return if (viewType == ArticlesWrapper.WrapperType.BASIC_BIG_ALTERNATE_TABLET.ordinal || viewType == ArticlesWrapper.WrapperType.THEORY.ordinal) {
            ArticleTheoryElementViewHolder(inflater.inflate(if (viewType == ArticlesWrapper.WrapperType.THEORY.ordinal) R.layout.item_article_theory_element else R.layout.item_article_alternate_tablet_big, parent, false), listener)
        } else if (viewType == ArticlesWrapper.WrapperType.CAROUSEL.ordinal || viewType == ArticlesWrapper.WrapperType.VIDEOS.ordinal || viewType == ArticlesWrapper.WrapperType.PODCASTS.ordinal || viewType == ArticlesWrapper.WrapperType.STORIES.ordinal) {
            ArticleCarouselElementViewHolder(inflater.inflate(R.layout.item_article_carousel_element, parent, false), listener)
        } else if (viewType == ArticlesWrapper.WrapperType.EXPERT.ordinal) {
            ArticleExpertElementViewHolder(inflater.inflate(R.layout.item_article_expert_element, parent, false), listener)
        } else if (viewType == ArticlesWrapper.WrapperType.ARCHIVE_TABLET.ordinal || viewType == ArticlesWrapper.WrapperType.ARCHIVE.ordinal) {
            ArticleArchiveElementViewHolder(inflater.inflate(R.layout.item_article_archive_element, parent, false), listener)
        } else {
            ArticleDefaultViewHolder(inflater.inflate(R.layout.item_article_basic, parent, false), listener)
        }
    }

    override fun getItemCount(): Int {
        // A null list shows an empty list rather than failing.
        return this.wrapper.listArticle?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder made in onCreateViewHolder extends ArticleViewHolder, so the safe cast
        // succeeds; a null article leaves the recycled cell showing its previous content.
        this.wrapper.listArticle?.get(position)?.let { (holder as? ArticleViewHolder)?.defineArticle(it) }
    }

    /**
     * Calls notifyDataSetChanged because the new wrapper can change both the item count and the
     * view type of every position.
     */
    fun updateWrapper(newWrapper: ArticlesWrapper) {
        this.wrapper = newWrapper
        notifyDataSetChanged()
    }

    /**
     * Declared inner so its click handler and subclasses can reach the adapter's wrapper and
     * itemCount. Subclasses supply the four shared views from their own layout ids, and they may
     * be null when a layout lacks one.
     */
    abstract inner class ArticleViewHolder(itemView: View, private val listener: ArticleListener) :
            RecyclerView.ViewHolder(itemView) {

        abstract val articleTitle: TextView?
        abstract val articleRubric: TextView?
        abstract val articlePicture: ImageView?
        abstract val articleProgress: ProgressBar?

        init {
            // The article is looked up when the tap happens, not captured at bind time, so a tap
            // after updateWrapper reports the current item. The bounds check skips taps while the
            // position is -1 (no position) or past the end of a shrunken list.
            itemView.setOnClickListener {
                if (adapterPosition >= 0 && adapterPosition < wrapper.listArticle?.size ?: 0)
                    wrapper.listArticle?.get(adapterPosition)?.let { listener.onSelectArticle(it) }
            }
        }

        /**
         * Base binding shared by every cell; subclasses call it first and then adjust their extra
         * views.
         */
        open fun defineArticle(article: Article) {
            // The progress bar is shown before the picture request, and the bar is passed to
            // putPictureFromPath along with a fallback drawable.
            articleProgress?.visibility = View.VISIBLE
            articleTitle?.text = article.title
            articleRubric?.text = article.rubric
            articlePicture?.putPictureFromPath(article.imageForDevice, R.drawable.picto_no_picture, articleProgress)
            // clipToOutline exists only from Lollipop, so older devices show the picture
            // unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                articlePicture?.clipToOutline = true
            }
        }
    }

    private inner class ArticleDefaultViewHolder(itemView: View, listener: ArticleListener) : ArticleViewHolder(itemView, listener) {
        override val articleTitle: TextView? = itemView.findViewById(R.id.item_article_basic_title)
        override val articleRubric: TextView? = itemView.findViewById(R.id.item_article_basic_rubric)
        override val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_basic_picture)
        override val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_basic_progress)
    }

    private inner class ArticleTheoryElementViewHolder(itemView: View, listener: ArticleListener) : ArticleViewHolder(itemView, listener) {
        override val articleTitle: TextView? = itemView.findViewById(R.id.item_article_theory_element_title)
        override val articleRubric: TextView? = itemView.findViewById(R.id.item_article_theory_element_rubric)
        override val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_theory_element_picture)
        override val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_theory_element_progress)
        /**
         * Looked up without a null type, so the theory and big alternate layouts must both contain
         * this id.
         */
        private val articleIconVideo = itemView.findViewById<View>(R.id.item_article_theory_element_video_icon)

        override fun defineArticle(article: Article) {
            super.defineArticle(article)
            // INVISIBLE keeps the icon's space so the layout doesn't shift; the icon shows only
            // for video articles that have a non-empty web video URL. Setting it on every bind
            // clears state left by a recycled cell.
            articleIconVideo.visibility = if (article.type == ArticleType.ARTICLE_VIDEO && article.video.videoWebUrl.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }
    }

    private inner class ArticleCarouselElementViewHolder(itemView: View, listener: ArticleListener) : ArticleViewHolder(itemView, listener) {
        override val articleTitle: TextView? = itemView.findViewById(R.id.item_article_carousel_element_title)
        override val articleRubric: TextView? = itemView.findViewById(R.id.item_article_carousel_element_rubric)
        override val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_carousel_element_picture)
        override val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_carousel_element_progress)
        private val articleIconCenter = itemView.findViewById<ImageView>(R.id.item_article_carousel_element_center_icon)

        override fun defineArticle(article: Article) {
            super.defineArticle(article)
            // Podcasts get the podcast pictogram; stories and videos both get the video pictogram.
            // Other types hide the icon, which a recycled holder needs.
            if (article.type == ArticleType.PODCAST || article.type == ArticleType.STORY || article.type == ArticleType.ARTICLE_VIDEO) {
                this.articleIconCenter.visibility = View.VISIBLE
                this.articleIconCenter.setImageDrawable(ContextCompat.getDrawable(App.instance, if (article.type == ArticleType.PODCAST) R.drawable.picto_podcast else R.drawable.picto_video))
            } else {
                this.articleIconCenter.visibility = View.INVISIBLE
            }
        }
    }

    private inner class ArticleExpertElementViewHolder(itemView: View, listener: ArticleListener) : ArticleViewHolder(itemView, listener) {
        override val articleTitle: TextView? = itemView.findViewById(R.id.item_article_expert_element_title)
        override val articleRubric: TextView? = itemView.findViewById(R.id.item_article_expert_element_rubric)
        override val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_expert_element_picture)
        override val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_expert_element_progress)

        init {
            // Set once when the holder is created, since the width depends only on screen size.
            // Example: a 1080 px phone screen gives 1080 × 0.49 = 529.2, truncated to 529 px; a
            // tablet uses 29% instead.
            this.articlePicture?.layoutParams?.width = (Constant.SCREEN_WIDTH * if (!Constant.IS_TABLET) 0.49f else 0.29f).toInt()
        }
    }

    /**
     * Archive cells: position 0 is a header with a cover card, date line and larger bold title,
     * and every later position is a plain title row with a separator. Both branches set
     * visibilities and margins because a recycled holder can move between the header and the other
     * rows.
     */
    inner class ArticleArchiveElementViewHolder(itemView: View, listener: ArticleListener) : ArticleViewHolder(itemView, listener) {
        override val articleTitle: TextView? = itemView.findViewById(R.id.item_article_archive_element_title)
        override val articleRubric: TextView? = itemView.findViewById(R.id.item_article_archive_element_rubric)
        override val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_archive_element_picture)
        override val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_archive_element_progress)
        private val articleTitleRoot: LinearLayout? = itemView.findViewById(R.id.item_article_archive_element_title_root)
        private val articleWhiteSpace: View? = itemView.findViewById(R.id.item_article_archive_white_space)
        private val articleSeparator: View? = itemView.findViewById(R.id.item_article_archive_separator)
        private val articleCard: CardView? = itemView.findViewById(R.id.item_article_archive_element_card)
        private val articleMore: View? = itemView.findViewById(R.id.item_article_archive_more)

        override fun defineArticle(article: Article) {
            super.defineArticle(article)

            // Default title margins in pixels, truncated to Int; the header and tablet branches
            // below override some of them before they are applied together.
            var marginTitleLeft = App.instance.resources.getDimension(R.dimen.archive_title_margin_start).toInt()
            var marginTitleTop = App.instance.resources.getDimension(R.dimen.archive_title_margin_top).toInt()
            val marginTitleRight = App.instance.resources.getDimension(R.dimen.archive_title_margin_end).toInt()
            var marginTitleBottom = App.instance.resources.getDimension(R.dimen.archive_title_margin_bottom).toInt()

            // The first item is the header showing the magazine cover
            if (layoutPosition == 0) {
                this.articleCard?.visibility = View.VISIBLE
                this.articleRubric?.visibility = View.VISIBLE
                this.articleWhiteSpace?.visibility = View.VISIBLE
                this.articleSeparator?.visibility = View.GONE
                // Replaces the article picture that super.defineArticle requested with a fixed
                // remote cover image.
                this.articlePicture?.putPictureFromPath("https://magazine-shop.example/shop-api/url-image/30/titre", R.drawable.picto_no_picture, this.articleProgress)

                marginTitleLeft = App.instance.resources.getDimension(R.dimen.archive_title_margin_start_0).toInt()
                marginTitleTop = App.instance.resources.getDimension(R.dimen.archive_title_margin_top_0).toInt()
                marginTitleBottom = App.instance.resources.getDimension(R.dimen.archive_title_margin_bottom_0).toInt()

                val textSpanned = SpannableStringBuilder(article.title)
                // The span covers the whole title, so the header title is drawn in the bundled
                // bold font while other rows keep the layout's font.
                textSpanned.setSpan(CalligraphyTypefaceSpan(TypefaceUtils.load(App.instance.assets, "fonts/merriweather_bold.ttf")), 0, textSpanned.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                this.articleTitle?.text = textSpanned

                // On tablets the header becomes a fixed-height block with a narrow title and a
                // "more" view that asks the listener for the full archive list.
                if (Constant.IS_TABLET) {
                    this.articleTitle?.layoutParams?.width = (Constant.SCREEN_WIDTH * 0.2f).toInt()
                    this.articleMore?.visibility = View.VISIBLE
                    this.articleMore?.setOnClickListener { listener.onSelectMore(ArticlesWrapper.WrapperType.ARCHIVE) }
                    this.itemView.layoutParams.height = 240.toSp()
                    marginTitleBottom = 0
                }

                // COMPLEX_UNIT_PX stops the pixel dimension from being scaled again by TextView.
                this.articleTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.instance.resources.getDimensionPixelSize(R.dimen.item_article_archive_element_font_big).toFloat())
            } else {
                this.articleCard?.visibility = View.GONE
                this.articleRubric?.visibility = View.GONE
                this.articleWhiteSpace?.visibility = View.GONE
                // Hides only the views the header uses; the separator rule below replaces this one
                // on tablets.
                this.articleSeparator?.visibility = if (layoutPosition < itemCount) View.VISIBLE else View.GONE

                if (Constant.IS_TABLET) {
                    this.articleTitle?.layoutParams?.width = FrameLayout.LayoutParams.MATCH_PARENT
                    this.itemView.layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                    this.itemView.layoutParams.height = 80.toSp()
                    marginTitleLeft = 0
                    marginTitleTop = App.instance.resources.getDimension(R.dimen.archive_title_margin_top_0).toInt()
                    // On tablets only the last row hides its separator. Example: with 10 items,
                    // positions 1 to 8 show it and position 9 makes it INVISIBLE.
                    this.articleSeparator?.visibility = if (layoutPosition < itemCount - 1) View.VISIBLE else View.INVISIBLE
                }

                this.articleTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.instance.resources.getDimensionPixelSize(R.dimen.item_article_archive_element_font_small).toFloat())
            }

            (articleTitleRoot?.layoutParams as RelativeLayout.LayoutParams).setMargins(marginTitleLeft, marginTitleTop, marginTitleRight, marginTitleBottom)

            // Runs after both branches and overwrites the raw rubric set by super.defineArticle
            // with the issue date string built from the magazine time and the rubric.
            this.articleRubric?.text = String.format(App.instance.getString(R.string.magazine_date_issue), article.formattedMagazineTime, article.rubric)
        }
    }
}
