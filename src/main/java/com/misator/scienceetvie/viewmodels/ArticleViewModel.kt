/*
 * Drives swiping through a list of articles supplied by ArticlesManager and tracks which article
 * is shown. getArticlePosition maps each emitted list to a position and posts that article; the
 * position comes either from the swipe position or from matching a remembered id. updatePosition
 * does the same work on a swipe. The open methods push the current id onto a parent stack, set the
 * target id and reset the position to -1 before asking ArticlesManager for a new list, so the next
 * emission is resolved by id; openParentArticle pops that stack. Toolbar percentages are cached
 * per article id and restored on a swipe.
 */
package com.misator.scienceetvie.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.EventData

import java.util.LinkedHashMap

/**
 * [ViewModel] handling the navigation between articles
 */
class ArticleViewModel : ViewModel() {

    private val LOG_TAG = this::class.java.simpleName

    //LiveData
    private val mArticlesList = ArticlesManager.getListArticle()
    private var mCurrentArticlePos : LiveData<Int> = MutableLiveData()
    private val mCurrentRubricList = ArticlesManager.getRubricArticle()
    private val mCurrentArticle = MutableLiveData<Article>()

    /**
     * Stack of ids of the articles shown before a rubric, folder or landing list was opened;
     * openParentArticle restores the last entry.
     */
    private var mParentListId = mutableListOf<String>()
    private var mCurrentId = ""
    /**
     * -1 means the position is unknown, so the next list emission must find the article by
     * mCurrentId.
     */
    private var mCurrentPos = -1

    private val mVideoShouldVisible = MutableLiveData<Boolean>()

    private val mPercentToolbarDisplayed = MutableLiveData<Float>()
    /**
     * Last toolbar percent for each article id, cleared whenever another list is opened.
     */
    private val mListPercent = LinkedHashMap<String, Float>()
    private val mShouldClose = MutableLiveData<EventData<Boolean>>()


    /**
     * @return Return live data of the article list for this article
     */
    fun getArticleList() : MutableLiveData<List<Article>> {
        return mArticlesList
    }

    /**
     * @return Return live data of the current article display
     */
    fun getCurrentArticle() : MutableLiveData<Article> {
        return mCurrentArticle
    }

    /**
     * @param firstId The id of the article we want to display first
     * @return Return live data of the position of article selected
     */
    fun getArticlePosition(firstId : String) : LiveData<Int> {
        if (mCurrentArticlePos.value == null) {
            mCurrentId = firstId
            mCurrentArticlePos = Transformations.map(mArticlesList, object : Function<List<Article>, Int> {
                override fun apply(input: List<Article>?): Int {
                    // A known position is kept while it still falls inside the new list, and the
                    // id is refreshed from it; e.g. position 5 on a three-article list falls
                    // through to the id search.
                    if (mCurrentPos != -1) {
                        input?.getOrNull(mCurrentPos)?.let {
                            mCurrentId = it.id
                            mCurrentArticle.postValue(it)
                            return mCurrentPos
                        }
                    }

                    if (!input.isNullOrEmpty()) {
                        // Ids [a, b, c] with mCurrentId b give position 1; an id that is not in
                        // the list gives position 0.
                        val pos = input.indexOfFirst { it.id == mCurrentId }
                        mCurrentPos = if (pos != -1) pos else 0
                        mCurrentArticle.postValue(input[mCurrentPos])
                        RubricsManager.getRubricFromOtherName(input[mCurrentPos].rubric)?.let {
                            ArticlesManager.loadCurrentRubricArticle(it)
                        }
                        // Dossier and landing-page articles also trigger loading of their own
                        // article lists.
                        if (input[mCurrentPos].type == ArticlesManager.ArticleType.DOSSIER) {
                            ArticlesManager.loadFolderArticle(input[mCurrentPos])
                        }else if (input[mCurrentPos].type == ArticlesManager.ArticleType.LANDING_PAGE) {
                            ArticlesManager.loadLandingArticle(input[mCurrentPos])
                        }
                        return mCurrentPos
                    }
                    // A null or empty list posts a close event and returns -1.
                    mShouldClose.postValue(EventData(true))
                    return -1

                }
            })
        }
        return mCurrentArticlePos
    }

    /**
     * @return Return live data of the list of article in the rubric this article is
     */
    fun getArticleRubric() : MutableLiveData<List<Article>> {
        return mCurrentRubricList
    }

    /**
     * @return Return live data of the percent of the toolbar to display
     */
    fun getPercentToolbarDisplayed() : MutableLiveData<Float> {
        return mPercentToolbarDisplayed
    }

    /**
     * Update [mCurrentPos] and [mCurrentId] when user swipe to another article
     */
    fun updatePosition(pos : Int) {
        val list = mArticlesList.value

        // A missing list or an out-of-range position is ignored, so updatePosition(-1) from
        // openNewArticle's error path does nothing.
        if (list != null && pos >= 0 && pos < list.size) {
            val currentArticle = list[pos]
            mCurrentPos = pos
            mCurrentId = currentArticle.id

            // The toolbar percent is posted only if one was cached for this article.
            mListPercent[currentArticle.id]?.let {
                mPercentToolbarDisplayed.postValue(it)
            }

            mCurrentArticle.postValue(list[pos])
            RubricsManager.getRubricFromOtherName(currentArticle.rubric)?.let {
                ArticlesManager.loadCurrentRubricArticle(it)
            }

            if (currentArticle.type == ArticlesManager.ArticleType.DOSSIER) {
                ArticlesManager.loadFolderArticle(currentArticle)
            }else if (currentArticle.type == ArticlesManager.ArticleType.LANDING_PAGE) {
                ArticlesManager.loadLandingArticle(currentArticle)
            }
        }
    }

    fun openArticleRubric(articleId: String) {
        mCurrentPos = -1
        mListPercent.clear()
        mParentListId.add(mCurrentId)
        mCurrentId = articleId
        ArticlesManager.openArticleRubric()
    }

    fun openArticleFolder(folderId: String) {
        mCurrentPos = -1
        mListPercent.clear()
        mParentListId.add(mCurrentId)
        mCurrentId = folderId
        ArticlesManager.openArticleFolder()
    }

    fun openArticleLanding(landingId: String) {
        mCurrentPos = -1
        mListPercent.clear()
        mParentListId.add(mCurrentId)
        mCurrentId = landingId
        ArticlesManager.openArticleLanding()
    }

    /**
     * Pops the last parent id, or clears the id when the stack is empty, and returns
     * ArticlesManager's result.
     */
    fun openParentArticle() : Boolean{
        mCurrentPos = -1
        mListPercent.clear()
        mCurrentId = if (mParentListId.isNotEmpty()) {
            val id= mParentListId.lastOrNull() ?: ""
            mParentListId.removeAt(mParentListId.size - 1)
            id
        }else ""
        return ArticlesManager.openParentArticle()
    }

    fun openNewArticle(articleId: String) {
        // The previous position is kept so that a failed load can bring back the article shown
        // before. On success only the percent cache is cleared, and the new list is resolved by
        // articleId.
        val prevPos = mCurrentPos
        mCurrentPos = -1
        mCurrentId = articleId
        ArticlesManager.loadSpecificArticle(articleId, object : ArticlesManager.ListenerSpecificArticle {
            override fun onSuccess() {
                mListPercent.clear()
            }

            override fun onError() {
                updatePosition(prevPos)
            }

        })
    }

    fun getVideoShouldVisible() : MutableLiveData<Boolean> {
        return mVideoShouldVisible
    }

    /**
     * The first call always posts because the value starts as null; later calls post only a
     * changed state.
     */
    fun setVideoState(shouldPlay : Boolean) {
        //If we already have this state, don't post the value
        if (mVideoShouldVisible.value != null && mVideoShouldVisible.value == shouldPlay) return

        mVideoShouldVisible.postValue(shouldPlay)
    }

    /**
     * @return Return live data of the event telling the view to close when there is no article to display
     */
    fun getShouldClose() : LiveData<EventData<Boolean>> {
        return mShouldClose
    }

    /**
     * Caches the percent for any non-null id but posts it only for the article currently shown, so
     * a value reported by a neighbouring page is restored when the user swipes to that page.
     */
    fun setPercentToolbarDisplayed(articleId : String?, percent : Float) {
        if (articleId == mCurrentId) mPercentToolbarDisplayed.postValue(percent)
        articleId?.apply {
            mListPercent[this] = percent
        }
    }

}
