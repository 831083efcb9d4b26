/*
 * Keeps the app's article lists in one singleton and starts their network loads through
 * RetrofitRequest, pairing each request with a listener object. The visible list lives in
 * mListArticle, a LiveData that the open methods replace. Each replacement first pushes the old
 * list onto mListParent, so openParentArticle can step back. Paging state (mCurrentBaseUrl,
 * mCurrentOffset) is set by loadArticle or loadArticlesRubric and then advanced by loadMore.
 * Bookmark, search, folder and landing loads count resolved items and publish through their
 * endLoad methods once the count reaches the expected size.
 */
package com.misator.scienceetvie.manager

import androidx.lifecycle.MutableLiveData

import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.models.database.Bookmark
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.ArticlesWrapper
import com.misator.scienceetvie.objects.Rubric
import com.misator.scienceetvie.objects.SearchResult

/**
 * Process-wide singleton, so every field below is shared by all callers, and nothing here
 * synchronizes access to it.
 */
object ArticlesManager {
    /**
     * Feed that loadMore pages through. It stays empty until loadArticle or loadArticlesRubric
     * sets it, and while it is empty loadMore answers onNoMore.
     */
    internal var mCurrentBaseUrl = ""
    /**
     * Reset to 0 whenever a new feed is chosen and raised by OFFSET_INC on each loadMore.
     * setBasicLeftElement also reads it to pick its starting counter.
     */
    private var mCurrentOffset = 0

    /**
     * Goes between the base URL and the offset. For example, base ".../feed/list/x" at offset 50
     * gives ".../feed/list/x/(limit)/50/(offset)/50".
     */
    private const val OFFSET_LIMIT_URL = "/(limit)/50/(offset)/"

    /**
     * Page step for loadMore, equal to the limit of 50 written into OFFSET_LIMIT_URL.
     */
    internal const val OFFSET_INC = 50

    /**
     * Number of articles each phone home section takes from its source list. The tablet sizes
     * follow further down.
     */
    private const val HEADER_SIZE = 1
    private const val CIEL_SIZE = 1

    private const val BASIC_9_SIZE = 9
    private const val BASIC_SIZE = 6
    private const val CAROUSEL_SIZE = 3
    private const val THEORY_SIZE = 3
    private const val PODCAST_SIZE = 3
    private const val STORIES_SIZE = 3
    private const val VIDEO_TABLET_SIZE = 4
    private const val ARCHIVE_SIZE = 4
    private const val ARCHIVE_TABLET_SIZE = 5
    private const val QUESTION_SIZE = 4
    private const val EXPERT_SIZE = 3
    private const val DEFINITION_SIZE = 4
    private const val FRONT_SIZE = 1

    /**
     * Tablet home section sizes. FIRST_BASIC_TABLET_SIZE is the number of home articles grouped
     * into the first BASIC_TABLET block.
     */
    private const val FIRST_BASIC_TABLET_SIZE = 8
    private const val SECOND_BASIC_TABLET_SIZE = 6
    private const val THIRD_BASIC_TABLET_SIZE = 6
    private const val THEORY_TABLET_SIZE = 4
    private const val PODCAST_TABLET_SIZE = 4
    private const val STORIES_TABLET_SIZE = 4

    // Save the current articles list of the app
    internal var mListArticle = MutableLiveData<List<Article>>()

    // Save the article obtained when the user focus/touch a rubric
    var mRubricArticle = MutableLiveData<List<Article>>()

    // Save the article obtained from the current article request
    private var mFolderArticle = MutableLiveData<List<Article>>()

    // Save the article obtained from the current article request
    private var mLandingArticle = MutableLiveData<List<Article>>()

    // Save the current articles main list of the app (no search/bookmark)
    val mListMain = ArrayList<Article>()

    // Save the current articles bookmark list of the app
    val mListBookmark = ArrayList<Article>()

    // Save the current articles search list of the app
    val mListSearch = ArrayList<Article>()

    // Save the current articles folder list of the app
    var mListFolder = ArrayList<Article>()
    /**
     * Id of the last folder load started. Asking again for the same id does nothing.
     */
    private var mPreviousFolderArticleId = ""
    /**
     * Article asked for while a folder load is running. Only the latest one is kept, and
     * endLoadFolder replays it.
     */
    private var mFolderWaiting : Article? = null
    /**
     * True from the start of a folder load until endLoadFolder sees every folder item resolved.
     */
    private var mFolderStarted = false

    // Save the current articles landing list of the app
    var mListLanding = ArrayList<Article>()
    /**
     * Landing counterparts of the folder id, waiting article and running flag, handled the same
     * way by loadLandingArticle and endLoadLanding.
     */
    private var mPreviousLandingArticleId = ""
    private var mLandingWaiting : Article? = null
    private var mLandingStarted = false

    // Save the current articles parent list of the app
    var mListParent: MutableList<List<Article>?> = ArrayList()

    // Save the last specific rubric loaded
    var mPreviousRubricId = -1L

    // Save the last article obtained on a home request, need for specific home loading
    var mDossier: Article? = null
    /**
     * Per-section results of a home load. A null entry means that section is skipped when the home
     * layout is built.
     */
    var mListHome: List<Article>? = null
    var mListQuestion: List<Article>? = null
    var mListPodcast: List<Article>? = null
    var mListArchives: List<Article>? = null
    var mListExpert: List<Article>? = null
    var mListCiel: List<Article>? = null
    var mListFront: List<Article>? = null
    var mListDefinitions: List<Article>? = null
    var mListStories: List<Article>? = null
    var mListVideos: List<Article>? = null
    var mListTheory: List<Article>? = null

    // Boolean to avoid losing time to home loading and save last end index
    var mOnLoadHome = false
    /**
     * Per-section loaded flags. resetHome clears all of them except mFrontLoaded, which it sets to
     * true.
     */
    var mHomeLoaded = false
    var mVideosLoaded = false
    var mTheoriesLoaded = false
    var mPodcastLoaded = false
    var mQuestionLoaded = false
    var mDefinitionLoaded = false
    var mStoriesLoaded = false
    var mArchivesLoaded = false
    var mExpertLoaded = false
    var mCielLoaded = false
    var mFrontLoaded = false

    /**
     * Number of items resolved so far in the current bookmark, search, folder or landing batch,
     * compared by the matching endLoad method against the batch size.
     */
    var mBookmarkEnd = 0
    var mSearchEnd = 0
    var mFolderEnd = 0
    var mLandingEnd = 0

    /**
     * Seeds an empty list the first time so observers never receive null. setValue is used here,
     * so this must be called on the main thread.
     */
    fun getListArticle(): MutableLiveData<List<Article>> {
        if (mListArticle.value == null)
            mListArticle.value = listOf()
        return mListArticle
    }

    /**
     * Same lazy empty seeding as getListArticle, for the rubric list.
     */
    fun getRubricArticle(): MutableLiveData<List<Article>> {
        if (mRubricArticle.value == null)
            mRubricArticle.value = listOf()
        return mRubricArticle
    }

    // Put in parent the current article and set the new current article
    fun openArticleRubric() {
        // The pushed parent may be null if nothing was shown yet. postValue applies later on the
        // main thread, so mListArticle.value still holds the old list right after this call.
        if (mRubricArticle.value != null) {
            mListParent.add(mListArticle.value?.toList())
            mListArticle.postValue(mRubricArticle.value!!.toList())
        }
    }

    // Put in parent the current article and set the new current article
    fun openArticleFolder() {
        // Same push-then-post order as openArticleRubric, using the folder list published by
        // endLoadFolder.
        if (mFolderArticle.value != null) {
            mListParent.add(mListArticle.value?.toList())
            mListArticle.postValue(mFolderArticle.value!!.toList())
        }
    }

    // Put in parent the current landing article and set the new current article
    fun openArticleLanding() {
        // Same push-then-post order, using the landing list published by endLoadLanding.
        if (mLandingArticle.value != null) {
            mListParent.add(mListArticle.value?.toList())
            mListArticle.postValue(mLandingArticle.value!!.toList())
        }
    }

    /**
     * Pops the top of the back stack. It returns false when the stack is empty, or when the popped
     * entry is null, which is still removed.
     */
    fun openParentArticle(): Boolean {
        if(mListParent.isEmpty())
            return false

        val parent = mListParent.lastOrNull()
        mListParent.removeAt(mListParent.size - 1)

        if(parent != null) {
            mListArticle.postValue(parent)
            return true
        }
        return false
    }

    /**
     * Drops the whole back stack and shows a copy of mListMain, the list last built by loadArticle
     * or the home builders.
     */
    fun openArticleHome() {
        mListParent.clear()

        mListArticle.postValue(mListMain.toList())
    }

    // Check if the new rubric clicked is different of the last loaded
    // If true, load articles rubric
    fun loadCurrentRubricArticle(rubric: Rubric) {
        // Sends no request when this rubric id matches mPreviousRubricId. That id is set only by
        // loadArticlesRubric, not here.
        if(mPreviousRubricId != rubric.id) {
            RetrofitRequest.getArticles(rubric,
                CurrentRubricArticleListener(rubric))
        }
    }

    /**
     * Picks a cached home section and its feed URL. Only six types are handled; any other type, or
     * a section whose list is still null, ends in onError.
     */
    fun loadArticle(listenerWrapper: ListenerArticleWrapper, type: ArticlesWrapper.WrapperType) {
        var baseUrl = ""
        val list : List<Article>? = when(type) {
            ArticlesWrapper.WrapperType.ARCHIVE -> {
                baseUrl = Constant.URL_BASE + "/feed/list/" + "app-mobile-archives"
                mListArchives
            }
            ArticlesWrapper.WrapperType.EXPERT -> {
                baseUrl = Constant.URL_BASE + "/feed/list/" + "app-mobile-paroles-experts"
                mListExpert
            }
            ArticlesWrapper.WrapperType.VIDEOS -> {
                baseUrl = Constant.URL_BASE + "/feed/list/" + "app-mobile-chroniques-de-science-et-vie-tv"
                mListVideos
            }
            ArticlesWrapper.WrapperType.THEORY -> {
                baseUrl = Constant.URL_BASE + "/feed/list/" + "app-mobile-vertiges-theoriques"
                mListTheory
            }
            ArticlesWrapper.WrapperType.STORIES -> {
                baseUrl = Constant.URL_BASE + "/feed/list/" + "app-mobile-stories"
                mListStories
            }
            ArticlesWrapper.WrapperType.PODCASTS -> {
                baseUrl = Constant.URL_BASE + "/feed/list/" + "app-mobile-podcasts"
                mListPodcast
            }
            else -> {
                null
            }
        }

        // Points paging at the section feed so loadMore continues it. The listener is called
        // inside listArticleToWrapper before mListMain is replaced.
        if(list != null) {
            mCurrentBaseUrl = baseUrl
            mCurrentOffset = 0
            listArticleToWrapper(list, listenerWrapper)
            mListMain.clear()
            mListMain.addAll(list)
        }
        else
            listenerWrapper.onError()
    }

    /**
     * The offset grows before the request is sent. After loadArticle, the first call asks for
     * offset 50 and the second for 100, and the offset stays raised even if a request fails.
     */
    fun loadMore(listenerWrapper: ListenerMore) {
        if (mCurrentBaseUrl.isNotEmpty()) {
            mCurrentOffset += OFFSET_INC
            val api = "$mCurrentBaseUrl$OFFSET_LIMIT_URL$mCurrentOffset"

            RetrofitRequest.getMoreArticle(api,
                LoadMoreListener(listenerWrapper))
        }
        else {
            listenerWrapper.onNoMore()
        }
    }

    /**
     * Calls RetrofitRequest.cleanCallArticle first, then records the rubric id and makes
     * rubric.url the paging base with offset 0.
     */
    fun loadArticlesRubric(rubric: Rubric, listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.cleanCallArticle()
        mPreviousRubricId = rubric.id

        mCurrentBaseUrl = rubric.url
        mCurrentOffset = 0
        // A HOME rubric clears the cached home state and fans out to the section requests. Any
        // other rubric is a single request.
        if (rubric.iconType == RubricsManager.RubricType.HOME) {
            resetHome()
            loadArticlesHome(rubric, listenerWrapper)
        }
        else {
            RetrofitRequest.getArticles(rubric,
                RubricArticlesListener(listenerWrapper))
        }
    }

    /**
     * mOnLoadHome is set before the eight requests go out: the main home feed plus seven sections.
     * The home builders do nothing unless it is true. The expert, ciel and front loaders are not
     * started here.
     */
    private fun loadArticlesHome(rubric: Rubric, listenerWrapper: ListenerArticleWrapper) {
        mOnLoadHome = true
        RetrofitRequest.getArticles(rubric,
            HomeArticlesListener(listenerWrapper))

        loadHomeVideos(listenerWrapper)
        loadHomeArchive(listenerWrapper)
        loadHomeTheory(listenerWrapper)
        loadHomeQuestion(listenerWrapper)
        loadHomePodcast(listenerWrapper)
        loadHomeDefinition(listenerWrapper)
        loadHomeStories(listenerWrapper)
    }

    /**
     * Each private loader pairs one RetrofitRequest call with the listener class that receives its
     * section.
     */
    private fun loadHomeTheory(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getTheoryArticles(
            LoadHomeTheoryListener(listenerWrapper))
    }

    private fun loadHomeVideos(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getVideoArticles(
            LoadHomeVideosListener(listenerWrapper))
    }

    private fun loadHomeStories(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getStoriesArticles(
            LoadHomeStoriesListener(listenerWrapper))
    }

    private fun loadHomeDefinition(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getDefinitionsArticles(
            LoadHomeDefinitionListener(listenerWrapper))
    }

    private fun loadHomePodcast(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getPodcastArticles(
            LoadHomePodcastListener(listenerWrapper))
    }

    private fun loadHomeQuestion(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getQuestionArticles(
            LoadHomeQuestionListener(listenerWrapper))
    }

    private fun loadHomeArchive(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getArchiveArticles(
            HomeArchiveListener(listenerWrapper))
    }

    private fun loadHomeExpert(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getExpertArticles(
            LoadHomeExpertListener(listenerWrapper))
    }

    private fun loadHomeCiel(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getCielArticles(
            HomeCielListener(listenerWrapper))
    }

    private fun loadHomeFront(listenerWrapper: ListenerArticleWrapper) {
        RetrofitRequest.getFrontArticles(
            LoadHomeFrontListener(listenerWrapper))
    }

    /**
     * mOnLoadHome is switched off here and switched back on by loadArticlesHome right after. The
     * cached section lists, the dossier and mListMain are emptied.
     */
    private fun resetHome() {
        mOnLoadHome = false

        mHomeLoaded = false
        mTheoriesLoaded = false
        mPodcastLoaded = false
        mVideosLoaded = false
        mQuestionLoaded = false
        mDefinitionLoaded = false
        mStoriesLoaded = false
        mArchivesLoaded = false
        mExpertLoaded = false
        mCielLoaded = false

        mFrontLoaded = true

        mListHome = null
        mListQuestion = null
        mListPodcast = null
        mListArchives = null
        mListExpert = null
        mListCiel = null
        mListFront = null
        mListDefinitions = null
        mListStories = null
        mDossier = null
        mListMain.clear()
    }

    // Build the main home list from the loaded data
    internal fun endLoadHome(listenerWrapper: ListenerArticleWrapper) {
        mListMain.clear()

        if (!Constant.IS_TABLET)
            listHomeToWrapper(listenerWrapper)
        else
            listHomeTabletToWrapper(listenerWrapper)
    }

    /**
     * index walks mListHome. With 25 home articles, the header takes position 0, BASIC takes 1 to
     * 9, the secondary sections read their own lists from 0, and BASIC_ALTERNATE takes 10 to 24.
     * Nothing reaches the listener while mOnLoadHome is false.
     */
    private fun listHomeToWrapper(listenerWrapper: ListenerArticleWrapper) {
        if(mOnLoadHome) {
            val listArticles = arrayListOf<ArticlesWrapper>()
            var index = 0

            // If mListHome is null, the helper returns the position unchanged, so index stays 0
            // and the final alternate block gets a limit of 0 and adds nothing.
            index = implementSoloArticle(listArticles, ArticlesWrapper.WrapperType.HEADER,
                index, index + HEADER_SIZE)

            index = implementSoloArticle(listArticles, ArticlesWrapper.WrapperType.BASIC,
                index, index + BASIC_9_SIZE)

            // Secondary lists always start from their own beginning
            implementListArticles(listArticles, ArticlesWrapper.WrapperType.VIDEOS,
                0, 3)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.ARCHIVE,
                0, ARCHIVE_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.THEORY,
                0, THEORY_SIZE)

            implementSoloArticle(listArticles, ArticlesWrapper.WrapperType.QUESTION,
                0, QUESTION_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.PODCASTS,
                0, PODCAST_SIZE)

            implementSoloArticle(listArticles, ArticlesWrapper.WrapperType.DEFINITION,
                0, DEFINITION_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.STORIES,
                0, STORIES_SIZE)

            implementSoloArticle(listArticles, ArticlesWrapper.WrapperType.BASIC_ALTERNATE,
                index, mListHome?.size ?: 0)

            listenerWrapper.onSuccess(listArticles)
        }
    }

    /**
     * Same walk as the phone layout, but home articles are grouped. With 25 articles, positions 1
     * to 8 form one BASIC_TABLET wrapper and positions 9 to 24 one BASIC_ALTERNATE_TABLET wrapper.
     */
    private fun listHomeTabletToWrapper(listenerWrapper: ListenerArticleWrapper) {
        if(mOnLoadHome) {
            val listArticles = arrayListOf<ArticlesWrapper>()
            var index = 0

            index = implementSoloArticle(listArticles, ArticlesWrapper.WrapperType.HEADER,
                index, index + HEADER_SIZE)

            index = implementListArticles(listArticles, ArticlesWrapper.WrapperType.BASIC_TABLET,
                index, index + FIRST_BASIC_TABLET_SIZE)

            // Secondary lists always start from their own beginning
            implementListArticles(listArticles, ArticlesWrapper.WrapperType.VIDEOS,
                0, VIDEO_TABLET_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.ARCHIVE_TABLET,
                0, ARCHIVE_TABLET_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.THEORY,
                0, THEORY_TABLET_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.QUESTION_TABLET,
                0, VIDEO_TABLET_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.PODCASTS,
                0, PODCAST_TABLET_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.DEFINITION_TABLET,
                0, VIDEO_TABLET_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.STORIES,
                0, STORIES_TABLET_SIZE)

            implementListArticles(listArticles, ArticlesWrapper.WrapperType.BASIC_ALTERNATE_TABLET,
                index, mListHome?.size ?: 0)

            listenerWrapper.onSuccess(listArticles)
        }
    }

    /**
     * Adds one wrapper per article from pos up to the smaller of limitReq and the list size, and
     * returns the next unused position. A null list, or pos at or past either bound, adds nothing
     * and returns pos.
     */
    private fun implementSoloArticle(wrapperList :ArrayList<ArticlesWrapper>,
                             wrapperType: ArticlesWrapper.WrapperType, pos :Int, limitReq: Int): Int {
        var position = pos
        var limit = limitReq

        val list: List<Article>? = when(wrapperType) {
            ArticlesWrapper.WrapperType.BASIC, ArticlesWrapper.WrapperType.BASIC_ALTERNATE,
            ArticlesWrapper.WrapperType.HEADER, ArticlesWrapper.WrapperType.BIG,
            ArticlesWrapper.WrapperType.BIG_LEFT,
            ArticlesWrapper.WrapperType.BASIC_LEFT -> {
                mListHome
            }
            ArticlesWrapper.WrapperType.QUESTION -> {
                mListQuestion
            }
            ArticlesWrapper.WrapperType.CIEL -> {
                mListCiel
            }
            ArticlesWrapper.WrapperType.FRONT -> {
                mListFront
            }
            ArticlesWrapper.WrapperType.DEFINITION -> {
                mListDefinitions
            }
            else -> {
                null
            }
        }

        // Example: pos 1, limit 10 and a 6-item list clip the limit to 6, so positions 1 to 5 are
        // added and 6 is returned.
        if(list != null && position < list.size && position < limit) {
            if(list.size < limit)
                limit = list.size

            var basicPos = 0
            while (position < limit) {
                mListMain.add(list[position])

                // For BASIC_ALTERNATE, every fourth item counted from 0 becomes BIG. Six items
                // give BIG, BASIC, BASIC, BASIC, BIG, BASIC.
                val type: ArticlesWrapper.WrapperType = when(wrapperType) {
                    ArticlesWrapper.WrapperType.BASIC_ALTERNATE -> {
                        if (basicPos == 0 || basicPos % 4 == 0) {
                            basicPos++
                            ArticlesWrapper.WrapperType.BIG
                        } else {
                            basicPos++
                            ArticlesWrapper.WrapperType.BASIC
                        }
                    }
                    else -> wrapperType
                }

                wrapperList.add(ArticlesWrapper(null, list[position], type))
                position++
            }
        }
        return position
    }

    /**
     * Groups the slice from pos up to the clipped limit into a single wrapper, and returns that
     * clipped limit, or pos when nothing is added. Example: mListVideos holding 2 items with limit
     * 3 gives one wrapper of 2 and a return value of 2.
     */
    private fun implementListArticles(wrapperList: ArrayList<ArticlesWrapper>,
                             wrapperType: ArticlesWrapper.WrapperType,
                             pos :Int, limitReq: Int): Int {
        var limit = limitReq

        val list: List<Article>? = when(wrapperType) {
            ArticlesWrapper.WrapperType.THEORY -> {
                mListTheory
            }
            ArticlesWrapper.WrapperType.CAROUSEL -> {
                mListHome
            }
            ArticlesWrapper.WrapperType.VIDEOS -> {
                mListVideos
            }
            ArticlesWrapper.WrapperType.STORIES -> {
                mListStories
            }
            ArticlesWrapper.WrapperType.PODCASTS -> {
                mListPodcast
            }
            ArticlesWrapper.WrapperType.ARCHIVE, ArticlesWrapper.WrapperType.ARCHIVE_TABLET -> {
                mListArchives
            }
            ArticlesWrapper.WrapperType.DEFINITION_TABLET -> {
                mListDefinitions
            }
            ArticlesWrapper.WrapperType.EXPERT -> {
                mListExpert
            }
            ArticlesWrapper.WrapperType.QUESTION_TABLET -> {
                mListQuestion
            }
            ArticlesWrapper.WrapperType.BASIC_TABLET, ArticlesWrapper.WrapperType.BASIC_ALTERNATE_TABLET -> {
                mListHome
            }
            else -> {
                null
            }
        }

        if(list != null && pos < list.size && pos < limit) {
            if(list.size < limit)
                limit = list.size

            val subListArticle = mutableListOf<Article>()
            // Each article also goes into mListMain in display order, so openArticleHome can later
            // show the same articles as a flat list.
            for (i in 0 until limit - pos) {
                mListMain.add(list[pos + i])
                subListArticle.add(list[pos + i])
            }

            wrapperList.add(ArticlesWrapper(subListArticle, null, wrapperType))
            return limit
        }
        return pos
    }

    /**
     * Every article starts as BASIC. Positions 0, 5, 14 and 19 are then forced to HEADER,
     * BIG_LEFT, BIG and BIG_LEFT when the list is long enough. An empty list still reaches
     * onSuccess.
     */
    internal fun listArticleToWrapper(listArticle: List<Article>, listenerWrapper: ListenerArticleWrapper) {
        val listWrapper = ArrayList<ArticlesWrapper>()
        listArticle.forEach {
            listWrapper.add(ArticlesWrapper(null, it, ArticlesWrapper.WrapperType.BASIC))
        }

        if (listWrapper.size != 0)
            listWrapper[0].type = ArticlesWrapper.WrapperType.HEADER

        if (listWrapper.size >= 6)
            listWrapper[5].type = ArticlesWrapper.WrapperType.BIG_LEFT

        if (listWrapper.size >= 15)
            listWrapper[14].type = ArticlesWrapper.WrapperType.BIG

        if (listWrapper.size >= 20)
            listWrapper[19].type = ArticlesWrapper.WrapperType.BIG_LEFT

        setBasicLeftElement(listWrapper)

        listenerWrapper.onSuccess(listWrapper)
    }

    /**
     * On tablets the items get BASIC_ALTERNATE_TABLET, which setBasicLeftElement leaves untouched.
     * Only phone items can become BASIC_LEFT.
     */
    internal fun listMoreArticleToWrapper(listArticle: List<Article>, listenerWrapper: ListenerMore) {
        val listWrapper = ArrayList<ArticlesWrapper>()
        listArticle.forEach {
            val type = when(Constant.IS_TABLET || Constant.IS_TABLET) {
                true -> ArticlesWrapper.WrapperType.BASIC_ALTERNATE_TABLET
                false -> ArticlesWrapper.WrapperType.BASIC
            }
            listWrapper.add(ArticlesWrapper(null, it, type))
        }

        setBasicLeftElement(listWrapper)

        listenerWrapper.onSuccess(listWrapper)
    }

    /**
     * A running counter marks a BASIC item as BASIC_LEFT whenever the counter is a multiple of 4.
     * HEADER and the similar types reset it to 0, and BIG-like types add 2. For a first page of 8,
     * item 1 becomes BASIC_LEFT, items 2 to 4 bring the counter to 4, and the BIG_LEFT at 5 jumps
     * it to 6.
     */
    private fun setBasicLeftElement(listWrapper: ArrayList<ArticlesWrapper>) {
        // A page loaded at offset 100 or 200 starts at 2, so its first BASIC_LEFT is its third
        // item. Offsets 0 and 50 start at 0, so their first BASIC item is marked.
        var basicLeftIndex = if (mCurrentOffset == 0 || mCurrentOffset % 100 != 0) 0 else 2

        listWrapper.forEach {
            when(it.type) {
                ArticlesWrapper.WrapperType.HEADER, ArticlesWrapper.WrapperType.CAROUSEL,
                ArticlesWrapper.WrapperType.ARCHIVE, ArticlesWrapper.WrapperType.EXPERT -> {
                    basicLeftIndex = 0
                }

                ArticlesWrapper.WrapperType.CIEL, ArticlesWrapper.WrapperType.FRONT,
                ArticlesWrapper.WrapperType.QUESTION, ArticlesWrapper.WrapperType.BIG_LEFT,
                ArticlesWrapper.WrapperType.BIG -> {
                    basicLeftIndex += 2
                }

                ArticlesWrapper.WrapperType.BASIC_LEFT, ArticlesWrapper.WrapperType.BASIC -> {
                    if (basicLeftIndex % 4 == 0)
                        it.type = ArticlesWrapper.WrapperType.BASIC_LEFT
                    basicLeftIndex++
                }
                else -> {}
            }
        }
    }

    // Load list of the bookmark article
    fun loadAndSetListBookmark(listBookmark: List<Bookmark>, listenerBookmark: ListenerBookmark) {
        mBookmarkEnd = 0
        val listOldArticles = ArrayList(mListBookmark.toList())
        mListBookmark.clear()

        // Each reused article advances mBookmarkEnd and checks for completion. If every bookmark
        // is cached, the last iteration completes the batch.
        listBookmark.forEach { bookmark ->
            val article = listOldArticles.find { it.id == bookmark.articleId }

            if(article == null)
                getSpecificBookmarkArticle(bookmark, listBookmark, listenerBookmark)
            else {
                mBookmarkEnd++
                mListBookmark.add(article)
                endLoadBookmark(listBookmark, listenerBookmark)
            }
        }
    }

    private fun getSpecificBookmarkArticle(bookmark: Bookmark, listBookmark: List<Bookmark>, listenerBookmark: ListenerBookmark) {
        RetrofitRequest.getSpecificArticle(bookmark.articleId,
            BookmarkArticleListener(listBookmark, listenerBookmark))
    }

    /**
     * Acts only once the counter reaches the bookmark count. onError fires only when both lists
     * are empty. onPartialSuccess fires when fewer articles than bookmarks were collected.
     */
    internal fun endLoadBookmark(listBookmark: List<Bookmark>, listenerBookmark: ListenerBookmark) {
        if (mBookmarkEnd >= listBookmark.size) {
            if (mListBookmark.isEmpty() && listBookmark.isEmpty())
                listenerBookmark.onError()
            else {
                if (mListBookmark.size > 1) {
                    // Reused articles are added before fetched ones arrive, so this sort with
                    // BookmarkPublishedComparator fixes the final order.
                    mListBookmark.sortWith(BookmarkPublishedComparator())
                }

                // Showing bookmarks starts a fresh navigation, so the back stack is dropped.
                mListParent.clear()
                mListArticle.postValue(mListBookmark.toList())

                if (mListBookmark.size != listBookmark.size)
                    listenerBookmark.onPartialSuccess()
                else
                    listenerBookmark.onSuccess()
            }
        }
    }

    // Load list of the article searched
    fun loadAndSetListSearch(listSearch: List<SearchResult>, listenerSearch: ListenerSearch) {
        mSearchEnd = 0
        val listOldArticles = ArrayList(mListSearch.toList())
        mListSearch.clear()

        listSearch.forEach { searchResult ->
            val article = listOldArticles.find { it.id == searchResult.id.toString() }

            if(article == null)
                getSpecificSearchArticle(searchResult, listSearch, listenerSearch)
            else {
                mSearchEnd++
                mListSearch.add(article)
                endLoadSearch(listSearch, listenerSearch)
            }
        }
    }

    private fun getSpecificSearchArticle(searchResult: SearchResult, listSearch: List<SearchResult>, listenerSearch: ListenerSearch) {
        RetrofitRequest.getSpecificArticle(searchResult.id.toString(),
            SearchArticleListener(listSearch, listenerSearch))
    }

    /**
     * Completes when the counter reaches the result count, with the same error and partial-success
     * rules as endLoadBookmark.
     */
    internal fun endLoadSearch(listSearch: List<SearchResult>, listenerSearch: ListenerSearch) {
        if (mSearchEnd >= listSearch.size) {
            if (mListSearch.isEmpty() && listSearch.isEmpty())
                listenerSearch.onError()
            else {
                mListParent.clear()
                mListArticle.postValue(mListSearch.toList())

                if (mListSearch.size != listSearch.size)
                    listenerSearch.onPartialSuccess()
                else
                    listenerSearch.onSuccess()
            }
        }
    }

    // Load list of the current article folder
    fun loadFolderArticle(article: Article) {
        if(mPreviousFolderArticleId != article.id) {

            if(mFolderStarted)
                mFolderWaiting = article
            else {
                mFolderWaiting = null
                mFolderStarted = true
                mPreviousFolderArticleId = article.id
                mFolderEnd = 0
                val listOldArticles = ArrayList(mListFolder.toList())
                mListFolder.clear()

                // Matching folder articles from the previous load are reused; the others are
                // fetched one by one through FolderArticleListener.
                article.folders.forEach { folder ->
                    val myArticle = listOldArticles.find { it.id == folder.id }

                    if(myArticle == null)
                        getSpecificFolderArticle(folder, article)
                    else {
                        mFolderEnd++
                        mListFolder.add(myArticle)
                        endLoadFolder(article)
                    }
                }
                // With no folders the loop never reaches endLoadFolder. This call clears
                // mFolderStarted and publishes null.
                if (article.folders.isEmpty()) endLoadFolder(article)
            }
        }
    }

    private fun getSpecificFolderArticle(folder: Article.Folder, parentArticle: Article) {
        RetrofitRequest.getSpecificArticle(folder.id,
            FolderArticleListener(parentArticle))
    }

    /**
     * Completion needs an exact count match. mFolderStarted is cleared before any waiting article
     * is replayed, so the replay can start, and the finished list is published only when nothing
     * is waiting.
     */
    internal fun endLoadFolder(article: Article) {
        if (mFolderEnd == article.folders.size) {
            mFolderStarted = false
            if (mListFolder.isEmpty() && article.folders.isEmpty())
                mFolderArticle.postValue(null)
            else {
                // Arrival order varies, so the list is sorted with FolderOrderComparator built
                // from the parent article.
                mListFolder.sortWith(FolderOrderComparator(article))

                // Load waiting article if exists
                if(mFolderWaiting != null)
                    loadFolderArticle(mFolderWaiting!!)
                else
                    mFolderArticle.postValue(mListFolder)
            }
        }
    }

    // Load list of the current article landing
    fun loadLandingArticle(article: Article) {
        if(mPreviousLandingArticleId != article.id) {

            if(mLandingStarted)
                mLandingWaiting = article
            else {
                mLandingWaiting = null
                mLandingStarted = true
                mPreviousLandingArticleId = article.id
                mLandingEnd = 0
                val listOldArticles = ArrayList(mListLanding.toList())
                mListLanding.clear()

                article.landingPage.forEach { landing ->
                    val myArticle = listOldArticles.find { it.id == landing.id }

                    if(myArticle == null)
                        getSpecificLandingArticle(landing, article)
                    else {
                        mLandingEnd++
                        mListLanding.add(myArticle)
                        endLoadLanding(article)
                    }
                }
                if (article.landingPage.isEmpty()) endLoadLanding(article)
            }
        }
    }

    private fun getSpecificLandingArticle(landing: Article.LandingPage, parentArticle: Article) {
        RetrofitRequest.getSpecificArticle(landing.id,
            LandingArticleListener(parentArticle))
    }

    /**
     * Same completion rules as endLoadFolder, applied to the landing list and mLandingArticle.
     */
    internal fun endLoadLanding(article: Article) {
        if (mLandingEnd == article.landingPage.size) {
            mLandingStarted = false
            if (mListLanding.isEmpty() && article.landingPage.isEmpty())
                mLandingArticle.postValue(null)
            else {
                mListLanding.sortWith(LandingOrderComparator(article))

                // Load waiting article if exists
                if(mLandingWaiting != null)
                    loadLandingArticle(mLandingWaiting!!)
                else
                    mLandingArticle.postValue(mListLanding)
            }
        }
    }

    // Load a specific article by its id
    fun loadSpecificArticle(articleId: String, listener: ListenerSpecificArticle) {
        RetrofitRequest.getSpecificArticle(articleId,
            LoadSpecificArticleListener(listener))
    }

    /**
     * Maps an article type string to a constant, and fromString returns UNKNOWN for any string
     * that is not in the table.
     */
    enum class ArticleType(val typeName: String) {
        ARTICLE("article"),
        ARTICLE_TEST("article_test"),
        GALLERY("gallery"),
        ARTICLE_VIDEO("article_video"),
        DOSSIER("dossier"),
        LANDING_PAGE("landing_page"),
        PODCAST("podcast"),
        STORY("ampstory"),
        UNKNOWN("");

        companion object {
            /**
             * Built once from values(), keyed by each constant's typeName.
             */
            private val map = values().associateBy(ArticleType::typeName)
            fun fromString(type: String) = map[type] ?: UNKNOWN
        }
    }

    /**
     * Callback for builds that produce a whole list of wrappers: loadArticle, loadArticlesRubric
     * and the home builders.
     */
    interface ListenerArticleWrapper {
        fun onSuccess(articleList: ArrayList<ArticlesWrapper>)
        fun onError()
    }

    /**
     * Callback for loadMore. onNoMore fires at once when no feed base URL is set.
     */
    interface ListenerMore {
        fun onSuccess(articleList: ArrayList<ArticlesWrapper>)
        fun onNoMore()
        fun onError()
    }

    /**
     * Result of a bookmark batch. onPartialSuccess means some bookmarks produced no article.
     */
    interface ListenerBookmark {
        fun onSuccess()
        fun onPartialSuccess()
        fun onError()
    }

    /**
     * Result of a search batch, with the same meaning of partial success as for bookmarks.
     */
    interface ListenerSearch {
        fun onSuccess()
        fun onPartialSuccess()
        fun onError()
    }

    /**
     * Callback given to loadSpecificArticle through LoadSpecificArticleListener.
     */
    interface ListenerSpecificArticle {
        fun onSuccess()
        fun onError()
    }
}
