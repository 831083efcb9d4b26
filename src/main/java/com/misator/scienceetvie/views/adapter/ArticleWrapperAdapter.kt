/*
 * Feeds a RecyclerView from a list of ArticlesWrapper items. Each item is drawn either as a
 * single-article card or as a block that holds its own nested list. getItemViewType exposes the
 * wrapper type's ordinal, and onCreateViewHolder maps it back to one of two holder families:
 * ArticleViewHolder subclasses bind one Article through defineArticle, and
 * ArticleMultipleViewHolder subclasses host a nested RecyclerView driven by ArticleListAdapter.
 * onBindViewHolder picks the path by whether the wrapper carries an article or a listArticle, and
 * it signals the last row through onEndReach. Every tap and "more" action ends up in the one
 * ArticleListener, while wrapperList is shared state: it is replaced by updateArticlesList,
 * appended to by addArticles and read by click handlers at tap time.
 */
package com.misator.scienceetvie.views.adapter

import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.App
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.manager.ArticlesManager.ArticleType
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.ArticlesWrapper
import com.misator.scienceetvie.objects.ArticlesWrapper.WrapperType

/**
 * wrapperList is a var because updateArticlesList swaps in a new list. addArticles grows the
 * current list in place, so the caller's ArrayList is mutated too.
 */
class ArticleWrapperAdapter(var wrapperList: ArrayList<ArticlesWrapper>, val listener : ArticleListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter reports events through this interface: taps on single articles, "more" buttons
     * that carry the section's WrapperType, and binding of the last row.
     */
    interface ArticleListener{
        fun onSelectArticle(article : Article)
        fun onSelectMore(type : WrapperType)
        fun onEndReach()
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the enum ordinal, so it only has to match the ordinal comparisons in
        // onCreateViewHolder, which read the same enum at runtime.
        return wrapperList[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        Log.d(ArticleWrapperAdapter::class.simpleName, "onCreateViewHolder : $viewType")
        // Several wrapper types share one holder class and layout. A view type with no branch
        // falls back to the basic card, so any new WrapperType still renders, although it may
        // render with the wrong layout.
        return when {
            viewType == WrapperType.DEFINITION.ordinal || viewType == WrapperType.BASIC.ordinal -> ArticleBasicViewHolder(inflater.inflate(R.layout.item_article_basic, parent, false), listener)
            viewType == WrapperType.BASIC_LEFT.ordinal -> ArticleBasicViewHolder(inflater.inflate(R.layout.item_article_basic_left, parent, false), listener)
            viewType == WrapperType.HEADER.ordinal -> ArticleHeaderViewHolder(inflater.inflate(R.layout.item_article_header, parent, false), listener)
            viewType == WrapperType.CIEL.ordinal || viewType == WrapperType.BIG.ordinal -> ArticleBigViewHolder(inflater.inflate(R.layout.item_article_big, parent, false), listener, false)
            // Both BIG_LEFT and QUESTION use the left-aligned big layout. Only QUESTION sets the
            // isQuestion flag, which shows the question marker in defineArticle.
            viewType == WrapperType.BIG_LEFT.ordinal || viewType == WrapperType.QUESTION.ordinal -> ArticleBigViewHolder(inflater.inflate(R.layout.item_article_big_left, parent, false), listener, viewType == WrapperType.QUESTION.ordinal)
            viewType == WrapperType.THEORY.ordinal -> ArticleTheoryViewHolder(inflater.inflate(R.layout.item_article_theory, parent, false), listener)
            // The four tablet types share one grid holder. ArticleBasicTabletViewHolder later
            // tells them apart by wrapper.type to choose the span pattern.
            viewType == WrapperType.QUESTION_TABLET.ordinal || viewType == WrapperType.DEFINITION_TABLET.ordinal || viewType == WrapperType.BASIC_ALTERNATE_TABLET.ordinal || viewType == WrapperType.BASIC_TABLET.ordinal -> ArticleBasicTabletViewHolder(inflater.inflate(R.layout.item_basic_tablet, parent, false), listener)
            viewType == WrapperType.CAROUSEL.ordinal || viewType == WrapperType.VIDEOS.ordinal || viewType == WrapperType.PODCASTS.ordinal || viewType == WrapperType.STORIES.ordinal -> ArticleCarouselViewHolder(inflater.inflate(R.layout.item_article_carousel, parent, false), listener)
            viewType == WrapperType.ARCHIVE.ordinal || viewType == WrapperType.ARCHIVE_TABLET.ordinal -> ArticleArchiveViewHolder(inflater.inflate(R.layout.item_article_archive, parent, false), listener)
            viewType == WrapperType.EXPERT.ordinal -> ArticleExpertViewHolder(inflater.inflate(R.layout.item_article_expert, parent, false), listener)
            else -> ArticleBasicViewHolder(inflater.inflate(R.layout.item_article_basic, parent, false), listener)
        }
    }


    override fun getItemCount(): Int = wrapperList.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = wrapperList[position]
        // With 10 items this fires when position 9 is bound. A rebind of the last row, for example
        // after scrolling away and back, calls onEndReach again.
        if(position >= itemCount-1) {
            listener.onEndReach()
        }
        when {
            wrapper.article != null -> {
                (holder as? ArticleViewHolder)?.defineArticle(wrapper.article)
            }
            wrapper.listArticle != null -> {
                (holder as? ArticleMultipleViewHolder)?.updateWrapper(wrapper)
            }
        }
    }

    /**
     * Adds horizontal spacing between the children of a nested list. On phones, the first child
     * gets a left gap and every child gets a right gap, so with mSpace 16 there are 16 px at each
     * end and between each pair. On tablets, every child gets only a left gap.
     */
    inner class SpaceDecoration(private val mSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if(Constant.IS_TABLET){ outRect.left = mSpace }
            else if(Constant.IS_TABLET.not()){
                if (parent.getChildAdapterPosition(view) == 0) { outRect.left = mSpace }
                outRect.right = mSpace
            }
        }
    }

    /**
     * Base for the single-article cards. Subclasses expose their own view references through the
     * getters, which may return null when a layout lacks that view, and defineArticle fills
     * whichever views are present.
     */
    abstract inner class ArticleViewHolder(itemView : View, val listener : ArticleListener) : RecyclerView.ViewHolder(itemView){

        abstract fun isBig() : Boolean
        abstract fun getArticleTitle() : TextView?
        abstract fun getArticleRubric() : TextView?
        abstract fun getArticleProgress() : ProgressBar?
        abstract fun getArticlePicture() : ImageView?
        abstract fun getArticleIconVideo() : View?

        open fun defineArticle(article : Article){
                    getArticleTitle()?.text = article.title
                    getArticleRubric()?.text = article.rubric

                    getArticleProgress()?.visibility = View.VISIBLE

                    // INVISIBLE rather than GONE keeps the icon's space in the layout, so cards
                    // with and without a video line up the same.
                    getArticleIconVideo()?.visibility = if(article.type == ArticleType.ARTICLE_VIDEO && article.video.videoWebUrl.isNotEmpty()) View.VISIBLE else View.INVISIBLE

                    // Big cards load imageForDevice and small ones load smallPicture. The progress
                    // bar made visible above is handed to the loader together with a placeholder
                    // drawable.
                    getArticlePicture()?.putPictureFromPath(   if(isBig())article.imageForDevice else article.smallPicture,
                                                                R.drawable.picto_no_picture,
                                                                getArticleProgress())
        }

        /**
         * The listener is attached once, when the holder is created, so it cannot capture an
         * article. It looks up the current wrapper at tap time instead.
         */
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is RecyclerView.NO_POSITION (-1) while an item is being
                    // removed or before layout. The range check also guards against a list that
                    // shrank after the last layout.
                    if(adapterPosition >= 0 && adapterPosition < wrapperList.size){
                        // Only wrappers that carry a single article report a selection. Taps on
                        // other wrappers are ignored here.
                        wrapperList[adapterPosition].article?.let{
                            listener.onSelectArticle(it)
                        }
                    }
                }
            })

        }
    }

    /**
     * Wide lead card, flagged big so that it loads the large image. Its sizes are fixed from the
     * screen dimensions when the holder is created, not on each bind.
     */
    private inner class ArticleHeaderViewHolder(itemView: View, listener: ArticleListener) : ArticleViewHolder(itemView, listener) {
        private val articleTitle: TextView? = itemView.findViewById(R.id.item_article_header_title)
        private val articleRubric: TextView? = itemView.findViewById(R.id.item_article_header_rubric)
        private val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_header_picture)
        private val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_header_progress)
        private val articleIconVideo: View? = itemView.findViewById(R.id.item_article_header_video_icon)
        private val articleFrame : View? = itemView.findViewById(R.id.item_article_header_frame)

        override fun getArticleTitle(): TextView? {
            return articleTitle
        }
        override fun getArticleRubric(): TextView? {
            return articleRubric
        }
        override fun getArticlePicture(): ImageView? {
            return articlePicture
        }
        override fun getArticleProgress(): ProgressBar? {
            return articleProgress
        }
        override fun getArticleIconVideo(): View? {
            return articleIconVideo
        }
        override fun isBig(): Boolean {
            return true
        }

        /**
         * These widths are set once per holder, and recycling keeps them. On a 1080 px wide phone
         * the frame is 756 px and the title 928 px. On a tablet with the same width they are 442
         * px and 637 px, and the picture takes 70% of the screen height.
         */
        init {
            if(Constant.IS_TABLET.not()){
                articleFrame?.apply {
                    this.layoutParams?.apply {
                       this.width = (Constant.SCREEN_WIDTH * 0.7f).toInt()
                    }
                }
                getArticleTitle()?.apply {
                    this.layoutParams?.apply {
                    this.width = (Constant.SCREEN_WIDTH * 0.86f).toInt()
                    }
                }
            }
            else {
                articleFrame?.apply { layoutParams?.apply { width = (Constant.SCREEN_WIDTH * 0.41f).toInt() }  }
                getArticleTitle()?.apply { layoutParams?.apply { width = (Constant.SCREEN_WIDTH * 0.59f).toInt() }  }
                getArticlePicture()?.apply { layoutParams?.apply { height = (Constant.SCREEN_HEIGHT.toFloat() * 0.7).toInt() }  }
            }
        }
    }

    /**
     * Small card used for the BASIC, DEFINITION and fallback types. It loads smallPicture because
     * isBig returns false.
     */
    private inner class ArticleBasicViewHolder(itemView: View, listener: ArticleListener) : ArticleViewHolder(itemView, listener) {
        private val articleTitle: TextView? = itemView.findViewById(R.id.item_article_basic_title)
        private val articleRubric: TextView? = itemView.findViewById(R.id.item_article_basic_rubric)
        private val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_basic_picture)
        private val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_basic_progress)
        private val articleIconVideo: View? = itemView.findViewById(R.id.item_article_basic_video_icon)

        override fun getArticleTitle(): TextView? {
            return articleTitle
        }
        override fun getArticleRubric(): TextView? {
            return articleRubric
        }
        override fun getArticlePicture(): ImageView? {
            return articlePicture
        }
        override fun getArticleProgress(): ProgressBar? {
            return articleProgress
        }

        override fun getArticleIconVideo(): View? {
            return articleIconVideo
        }
        override fun isBig(): Boolean {
            return false
        }

        /**
         * clipToOutline exists only from API 21 (Lollipop). It makes the picture follow the view's
         * outline, such as a rounded background, instead of drawing square corners.
         */
        override fun defineArticle(article: Article) {
            super.defineArticle(article)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getArticlePicture()?.clipToOutline = true
            }
        }
    }

    /**
     * Large card that loads imageForDevice. isQuestion is fixed at creation from the view type, so
     * a recycled holder only ever serves one of BIG_LEFT or QUESTION.
     */
    private inner class ArticleBigViewHolder(itemView: View, listener: ArticleListener, private val isQuestion: Boolean) : ArticleViewHolder(itemView, listener) {
        private val articleTitle: TextView? = itemView.findViewById(R.id.item_article_big_title)
        private val articleRubric: TextView? = itemView.findViewById(R.id.item_article_big_rubric)
        private val articlePicture: ImageView? = itemView.findViewById(R.id.item_article_big_picture)
        private val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_big_progress)
        private val articleIconVideo: View? = itemView.findViewById(R.id.item_article_big_video_icon)
        private val articleIconQuestion = itemView.findViewById<View>(R.id.item_article_big_question)

        override fun getArticleTitle(): TextView? {
            return articleTitle
        }
        override fun getArticleRubric(): TextView? {
            return articleRubric
        }
        override fun getArticlePicture(): ImageView? {
            return articlePicture
        }
        override fun getArticleProgress(): ProgressBar? {
            return articleProgress
        }
        override fun getArticleIconVideo(): View? {
            return articleIconVideo
        }

        override fun isBig(): Boolean {
            return true
        }

        override fun defineArticle(article: Article) {
            super.defineArticle(article)
            // GONE removes the question marker from layout entirely when the card is not a
            // question.
            articleIconQuestion.visibility = if(isQuestion) View.VISIBLE else View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getArticlePicture()?.clipToOutline = true
            }
        }
    }

    /**
     * Base for the blocks that hold a nested RecyclerView. Subclasses supply that RecyclerView and
     * its layout manager, and updateWrapper wires them together on the first bind.
     */
    abstract inner class ArticleMultipleViewHolder(itemView: View, val listener: ArticleListener) : RecyclerView.ViewHolder(itemView){
        protected abstract fun getArticleRecyclerView() : RecyclerView
        protected abstract fun getLayoutManager() : RecyclerView.LayoutManager

        open fun updateWrapper(wrapper: ArticlesWrapper){
            // A null adapter marks the first bind of this holder. The layout manager, spacing
            // decoration and nested adapter are set only then, which keeps decorations from
            // stacking on later binds. After that only the data is pushed.
            if(getArticleRecyclerView().adapter == null){
                getArticleRecyclerView().apply {
                    this.layoutManager = this@ArticleMultipleViewHolder.getLayoutManager()
                    // Grid-style blocks (archive and tablet grids) get zero spacing. Every other
                    // block uses the home_nested_item_margin dimension, converted to whole pixels.
                    this.addItemDecoration(SpaceDecoration(when(wrapper.type) {
                        WrapperType.ARCHIVE,
                        WrapperType.ARCHIVE_TABLET,
                        WrapperType.BASIC_TABLET,
                        WrapperType.BASIC_ALTERNATE_TABLET -> 0
                        else -> itemView.context.resources.getDimension(R.dimen.home_nested_item_margin).toInt()
                    }))
                    // The nested adapter's callbacks are forwarded to this holder's listener. That
                    // is the same ArticleListener the outer adapter was built with, so nested taps
                    // reach the outer screen. onEndReach is not forwarded because the nested
                    // adapter has no such callback.
                    this.adapter = ArticleListAdapter(wrapper, object : ArticleListAdapter.ArticleListener {
                        override fun onSelectArticle(article: Article) {
                            listener.onSelectArticle(article)
                        }
                        override fun onSelectMore(type: WrapperType) {
                            listener.onSelectMore(type)
                        }
                    })
                }
            }else{
                (getArticleRecyclerView().adapter as? ArticleListAdapter)?.updateWrapper(wrapper)
            }
        }
    }

    /**
     * Horizontal strip of theory articles. Its action button always requests more of the THEORY
     * section, whatever the bound wrapper's type.
     */
    inner class ArticleTheoryViewHolder(itemView: View, listener: ArticleListener) : ArticleMultipleViewHolder(itemView, listener) {
        private val articleRecyclerAction: AppCompatButton = itemView.findViewById(R.id.item_article_theory_action)
        private val articleRecyclerView: RecyclerView = itemView.findViewById(R.id.item_article_theory_recycler)
        private val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        override fun getArticleRecyclerView(): RecyclerView {
            return articleRecyclerView
        }

        override fun getLayoutManager(): LinearLayoutManager {
            return layoutManager
        }

        init {
            articleRecyclerAction.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onSelectMore(WrapperType.THEORY)
                }
            })
        }
    }

    /**
     * The inflated item view is itself the RecyclerView, so it is cast directly rather than looked
     * up by id. Its grid has 4 columns and scrolls vertically.
     */
    inner class ArticleBasicTabletViewHolder(itemView: View, listener: ArticleListener) : ArticleMultipleViewHolder(itemView, listener) {

        private val articleRecyclerView: RecyclerView = itemView as RecyclerView
        private val layoutManager : GridLayoutManager = GridLayoutManager(itemView.context, 4, GridLayoutManager.VERTICAL, false)

        override fun getArticleRecyclerView(): RecyclerView {
            return articleRecyclerView
        }
        override fun getLayoutManager(): GridLayoutManager {
            return layoutManager
        }
        override fun updateWrapper(wrapper: ArticlesWrapper) {
            // The span lookup has to be installed before super.updateWrapper, so it is in place
            // when the nested adapter is first attached. Only BASIC_ALTERNATE_TABLET sets it; the
            // other tablet types use the default of one span per item.
            if(wrapper.type == WrapperType.BASIC_ALTERNATE_TABLET){
                getLayoutManager().apply {
                    this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // With 4 spans, positions 0, 5, 6, 11, 12 and so on take 2 spans and
                            // the rest take 1. Tracing it gives rows [0(2),1,2], [3,4,5(2)],
                            // [6(2),7,8], [9,10,11(2)]: the wide cell alternates between the left
                            // and the right end of each row.
                            return if (position == 0 || position % 6 == 0 || (position + 1) % 6 == 0) 2 else 1
                        }
                    }
                }
            }
            super.updateWrapper(wrapper)
        }
    }

    /**
     * Horizontal carousel used for CAROUSEL, VIDEOS, PODCASTS and STORIES. Its title, action label
     * and action target all depend on the bound wrapper's type.
     */
    inner class ArticleCarouselViewHolder(itemView: View, listener: ArticleListener) : ArticleMultipleViewHolder(itemView, listener) {
        private val articleRecyclerTitle : AppCompatTextView = itemView.findViewById(R.id.item_article_carousel_title)
        private val articleRecyclerAction: AppCompatButton = itemView.findViewById(R.id.item_article_carousel_action)
        private val articleRecyclerView: RecyclerView = itemView.findViewById(R.id.item_article_carousel_recycler)
        private val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        override fun getArticleRecyclerView(): RecyclerView {
            return articleRecyclerView
        }
        override fun getLayoutManager(): LinearLayoutManager {
            return layoutManager
        }

        /**
         * On phones it scales and shifts carousel children by their distance from a focal line at
         * one third of the screen width. Children that straddle the line stay at full size.
         */
        val scaleScrollListener = object : RecyclerView.OnScrollListener() {
            val LOWEST_SCALE = 0.8f
            val LOWEST_SCALE_DIFF = 1f - LOWEST_SCALE

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // findFirstVisibleItemPosition and findLastVisibleItemPosition give adapter
                // positions. Their difference is used below only as a count of visible children,
                // which are then read by child index.
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                // NO_POSITION means nothing is laid out yet, so there is nothing to scale.
                if (firstVisible == RecyclerView.NO_POSITION) return
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val middle = Constant.SCREEN_WIDTH / 3f
                var scale: Float
                var translation: Float

                for (i in 0..lastVisible - firstVisible) {
                    val view = layoutManager.getChildAt(i)
                    if (view == null) continue
                    val left = view.left.toFloat()
                    val right = view.right.toFloat()
                    if (left > middle) {
                        //to the right
                        val progress = (left - middle) / middle
                        translation = -60f * progress
                        scale = 1f - LOWEST_SCALE_DIFF * progress
                    } else if (right < middle) {
                        //to the left
                        val progress = (middle - right) / middle
                        translation = 60f * progress

                        scale = 1f - LOWEST_SCALE_DIFF * progress
                    } else {
                        //in the middle
                        translation = 0f
                        scale = 1f
                    }

                    view.translationX = translation
                    view.scaleX = scale
                    view.scaleY = scale
                }
            }
        }

        /**
         * super runs first so the nested list exists. The listeners, title and action are then
         * refreshed on every bind, because a recycled holder may now show a different section
         * type.
         */
        override fun updateWrapper(wrapper: ArticlesWrapper){
            super.updateWrapper(wrapper)
            if(Constant.IS_TABLET){
                if(wrapper.type == WrapperType.PODCASTS){
                    // Only the tablet PODCASTS carousel gets a white background here. Other types
                    // keep whatever background the layout or an earlier bind gave the view.
                    itemView.setBackgroundColor(Color.WHITE)
                }
            }
            else if(Constant.IS_TABLET.not()){
                getArticleRecyclerView().addOnScrollListener(scaleScrollListener)
            }
            // VIDEOS, PODCASTS and STORIES have their own titles. Any other type, such as
            // CAROUSEL, shows the app name as its title.
            articleRecyclerTitle.text = App.instance.getString(
                    when(wrapper.type){
                        WrapperType.VIDEOS -> R.string.section_title_videos
                        WrapperType.PODCASTS -> R.string.section_title_podcasts
                        WrapperType.STORIES ->  R.string.section_title_stories
                        else -> R.string.app_name
                    }
            )
            articleRecyclerAction.text = App.instance.getString(when(wrapper.type){
                WrapperType.VIDEOS -> R.string.section_action_videos
                WrapperType.PODCASTS -> R.string.section_action_podcasts
                WrapperType.STORIES ->  R.string.section_action_stories
                else -> R.string.app_name
            })
            // The click listener is replaced on each bind, so it captures the current wrapper.type
            // rather than the one from the holder's first bind.
            articleRecyclerAction.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    this@ArticleWrapperAdapter.listener.onSelectMore(wrapper.type)
                }
            })
        }
    }

    /**
     * Magazine archive block. It shows a cover picture and an issue line above a nested list. The
     * list is a 3-row horizontal grid on tablets and a vertical list on phones.
     */
    inner class ArticleArchiveViewHolder(itemView: View, listener: ArticleListener) : ArticleMultipleViewHolder(itemView, listener) {
        private val articleRecyclerView: RecyclerView = itemView.findViewById(R.id.item_article_archive_recycler)
        private val articlePicture : ImageView? = itemView.findViewById(R.id.item_article_archive_picture)
        private val articleProgress: ProgressBar? = itemView.findViewById(R.id.item_article_archive_progress)
        private val articleDate: TextView? = itemView.findViewById(R.id.item_article_archive_rubric)
        /**
         * The field is typed LinearLayoutManager, which works because GridLayoutManager extends
         * it. The cast in init relies on IS_TABLET still giving the same answer it gave here.
         */
        private val layoutManager: LinearLayoutManager = when(Constant.IS_TABLET) {
                                                             true -> GridLayoutManager(itemView.context, 3, GridLayoutManager.HORIZONTAL, false)
                                                             false -> LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                                                         }


        private val articleMore: View?

        override fun getArticleRecyclerView(): RecyclerView {
            return articleRecyclerView
        }
        override fun getLayoutManager(): LinearLayoutManager {
            return layoutManager
        }
        override fun updateWrapper(wrapper: ArticlesWrapper) {
            super.updateWrapper(wrapper)
            // The cover is reloaded on every bind, using the same placeholder and progress-bar
            // handling as the single cards.
            articlePicture?.putPictureFromPath("https://magazine-shop.example/shop-api/url-image/30/titre",
                                              R.drawable.picto_no_picture,
                                              articleProgress)
            // The issue line is built from the first article only: its formattedMagazineTime and
            // rubric fill the magazine_date_issue format.
            wrapper.listArticle?.first()?.let {
                articleDate?.text = String.format(App.instance.getString(R.string.magazine_date_issue), it.formattedMagazineTime, it.rubric)
            }
        }

        init {
            articleMore = itemView.findViewById<View>(R.id.item_article_archive_more)
            articleMore?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onSelectMore(WrapperType.ARCHIVE)
                }
            })

            // In the 3-row horizontal tablet grid, position 0 spans all 3 rows and so fills a
            // whole column. Later items stack three per column: [0], [1,2,3], [4,5,6].
            if(Constant.IS_TABLET){
                ((getLayoutManager()) as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (position == 0) 3 else 1
                    }
                }
            }
        }
    }

    /**
     * Horizontal strip of expert articles. The "more" view always requests the EXPERT section.
     */
    inner class ArticleExpertViewHolder(itemView: View, listener: ArticleListener) : ArticleMultipleViewHolder(itemView, listener) {
        private val articleRecyclerView: RecyclerView = itemView.findViewById(R.id.item_article_expert_recycler)
        private val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        private val articleMore: View

        override fun getArticleRecyclerView(): RecyclerView {
            return articleRecyclerView
        }
        override fun getLayoutManager(): RecyclerView.LayoutManager {
            return layoutManager
        }

        init {
            articleMore = itemView.findViewById(R.id.item_article_expert_more)
            articleMore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onSelectMore(WrapperType.EXPERT)
                }
            })
        }
    }

    /**
     * The diff is computed against the old list before the field is swapped. The swap must happen
     * before dispatchUpdatesTo, because the notify calls it makes lead to binds that read
     * wrapperList.
     */
    fun updateArticlesList(newList : ArrayList<ArticlesWrapper>){
        var result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return wrapperList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            // DiffUtil asks this only for pairs that areItemsTheSame matched. A false result
            // rebinds the row in place rather than removing and inserting it.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return wrapperList[oldItemPosition].isSameContent(newList[newItemPosition])
            }

            // isSameWrapper decides identity, so matching wrappers can be moved or updated instead
            // of being removed and reinserted.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return wrapperList[oldItemPosition].isSameWrapper(newList[newItemPosition])
            }
        })
        wrapperList = newList
        result.dispatchUpdatesTo(this)
    }

    fun addArticles(addList : ArrayList<ArticlesWrapper>){
        // The insert range starts at the old size. With 12 wrappers and 5 added, rows 12 to 16 are
        // announced as new.
        val pointStart = wrapperList.size
        wrapperList.addAll(addList)
        notifyItemRangeInserted(pointStart, addList.size)
    }

}
