/*
 * Drives the main screen: the rubric list and chosen rubric, the article feed and its paging, the
 * navigation tab, and opening articles from bookmarks, the home feed or an id. One mLoading flag
 * guards rubric loads, loadMore and loadData, so each listener clears it on every path. One-shot
 * signals are wrapped in EventData: more articles, an external link, an article to open, the
 * loading state and scroll to top. The first call to getCurrentRubricPos loads the first rubric
 * only if the rubric list already has a value.
 */
package com.misator.scienceetvie.viewmodels

import android.os.SystemClock

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.BookmarkManager
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.models.database.Bookmark
import com.misator.scienceetvie.objects.ArticlesWrapper
import com.misator.scienceetvie.objects.EventData
import com.misator.scienceetvie.objects.Rubric

import java.text.Normalizer
import java.util.Locale

class MainViewModel : ViewModel() {
	private val LOG_TAG = this::class.java.simpleName

	/**
	 * Shared with RubricsManager; the selected position indexes into this list.
	 */
	private val mRubricsList = RubricsManager.getListRubrics()
	private val mCurrentRubricPos = MutableLiveData<Int>()
	private val mCurrentRubricName = MutableLiveData<String?>()
	private val mArticlesList = MutableLiveData<ArrayList<ArticlesWrapper>>()
	private val mArticlesMore = MutableLiveData<EventData<ArrayList<ArticlesWrapper>>>()
	private val mExternalLinkEvent = MutableLiveData<EventData<String>>()
	private val mCurrentTab = MutableLiveData<NavigationTab>()
	private val mOpenArticleResponse = MutableLiveData<EventData<String>>()
	private val mLoadingResponse = MutableLiveData<EventData<Boolean>>()
	private val mScrollingTop = MutableLiveData<EventData<Boolean>>()

	private val mBookmarkList = BookmarkManager.getBookmark()

	private var mLoading = false
	/**
	 * Reset at the start of each rubric load, so within one load the home feed scrolls to top at
	 * most once, however often onSuccess fires.
	 */
	private var mScrolledTop = false
	/**
	 * Shared by openBookmarkArticle and openHomeArticle, so a click on either blocks both for one
	 * second.
	 */
	private var mLastClickTime : Long = 0

	fun getRubricsList() = mRubricsList
	fun getCurrentRubricPos() : MutableLiveData<Int> {
		if(mCurrentRubricPos.value == null) {
			// Set with value rather than postValue so the null check stops a second call from
			// loading again; rList[0] expects a non-empty list.
			mCurrentRubricPos.value = 0

			val rList = mRubricsList.value
			if( rList != null && !rList[0].external) {
				loadArticleRubric(rList[0])
				// A null name stands for the first rubric, as in selectRubric.
				mCurrentRubricName.postValue(null)
			}
		}

		return mCurrentRubricPos
	}

	fun getCurrentRubricName() : MutableLiveData<String?> {
		return mCurrentRubricName
	}

	fun getExternalLinkEvent() : MutableLiveData<EventData<String>> {
		return mExternalLinkEvent
	}

	fun getArticleWrapperList() = mArticlesList

	fun getCurrentTab() : MutableLiveData<NavigationTab> {
		if( mCurrentTab.value == null) mCurrentTab.postValue(NavigationTab.RUBRIC)
		return mCurrentTab
	}

	fun getOpenArticleResponse() = mOpenArticleResponse
	fun getLoading() = mLoadingResponse
	fun getArticleMore() = mArticlesMore
	fun getScrollingTop() = mScrollingTop

	fun selectRubric(pos: Int) {
		val rList = mRubricsList.value

		// With 5 rubrics, pos -1 or 5 returns here; a null list gives a bound of 0, so any pos
		// returns.
		if( pos < 0 || pos >= (rList?.size ?: 0)) return
		rList?.let {
			if( !rList[pos].external ) {
				// The chosen rubric replaces a load still running (loadArticlesRubric cancels its
				// calls), so that load must not block this one.
				mLoading = false
				loadArticleRubric(rList[pos])
				mCurrentRubricPos.value = pos
				if (pos == 0) { mCurrentRubricName.postValue(null) }
				else mCurrentRubricName.postValue(rList[pos].name)
			}
			else mExternalLinkEvent.postValue(EventData(rList[pos].url))
		}
	}

	fun loadMore() {
		// mLoading is shared with loadArticleRubric and loadData, so only one of these requests
		// runs at a time, but a rubric choice cancels the running one and starts. Each listener
		// path must clear it, or loading stays blocked.
		if(mLoading) return
		mLoading = true
		mLoadingResponse.postValue(EventData(true))
		ArticlesManager.loadMore(object : ArticlesManager.ListenerMore
		{
			override fun onSuccess(articleList: ArrayList<ArticlesWrapper>) {
				mArticlesMore.postValue(EventData(articleList))
				mLoading = false
				mLoadingResponse.postValue(EventData(false))
			}

			override fun onNoMore() {
				mLoading = false
				mLoadingResponse.postValue(EventData(false))
			}

			override fun onError() {
				mLoading = false
				mLoadingResponse.postValue(EventData(false))
			}
		})
	}


	// Matches the rubric name, upper-cased, without accents and with spaces as underscores, against the scheme
	fun checkAndOpenRubric(scheme: String): Boolean {
		// First match wins. For example, a rubric named "Éco & Santé" becomes "ÉCO & SANTÉ", then
		// "ECO & SANTE" once the accent marks are stripped, then "ECO SANTE", and finally
		// "ECO_SANTE". A null name throws.
		mRubricsList.value?.forEachIndexed { index, rubric ->
			if(rubric.name!!.uppercase(Locale.getDefault()).let {
						Normalizer.normalize(it, Normalizer.Form.NFD)}
							.replace("[\u0300-\u036f]".toRegex(), "")
							.replace(" & ", " ")
							.replace(" ", "_") == scheme) {
				selectRubric(index)
				// Returns from checkAndOpenRubric itself, since forEachIndexed is inline.
				return true
			}
		}
		return false
	}


	private fun loadArticleRubric(rubric: Rubric) {
		// Any running load makes this a no-op; selectRubric clears the flag first to get past it.
		if( mLoading ) return

		mLoading = true
		mScrolledTop = false
		mLoadingResponse.postValue(EventData(true))
		ArticlesManager.loadArticlesRubric(rubric, object : ArticlesManager.ListenerArticleWrapper {

			override fun onSuccess(articleList: ArrayList<ArticlesWrapper>) {
				mArticlesList.postValue(articleList)
				// Non-home rubrics always scroll to top; the home rubric scrolls only when its
				// list starts with a HEADER and has not scrolled yet in this load.
				if(rubric.iconType == RubricsManager.RubricType.HOME && (articleList.isEmpty() || articleList[0].type != ArticlesWrapper.WrapperType.HEADER || mScrolledTop)) { }
				else {
					mScrollingTop.postValue(EventData(true))
					mScrolledTop = true
				}
				mLoading = false
				mLoadingResponse.postValue(EventData(false))
			}

			override fun onError() {
				mLoading = false
				mLoadingResponse.postValue(EventData(false))
			}

		})
	}

	fun selectTab(tab: NavigationTab) {
		mCurrentTab.postValue(tab)
	}


	fun openBookmarkArticle(articleId: String) {
		// Ignores clicks less than a second apart
		if( (SystemClock.elapsedRealtime() - mLastClickTime) < 1000) return
		mLastClickTime = SystemClock.elapsedRealtime()

		// Without a bookmark list value the click still starts the cooldown but posts nothing.
		mBookmarkList.value?.let {
			ArticlesManager.loadAndSetListBookmark(it, object : ArticlesManager.ListenerBookmark
			{
				override fun onSuccess() {
					mOpenArticleResponse.postValue(EventData(articleId))
				}

				// A partial load still opens the article.
				override fun onPartialSuccess() {
					mOpenArticleResponse.postValue(EventData(articleId))
				}

				override fun onError() {
					// An empty id signals failure to the screen.
					mOpenArticleResponse.postValue(EventData(""))
				}
			})
		}
	}


	fun openHomeArticle(articleId: String) {
		if( SystemClock.elapsedRealtime() - mLastClickTime < 1000) return

		mLastClickTime = SystemClock.elapsedRealtime()
		ArticlesManager.openArticleHome()
		mOpenArticleResponse.postValue(EventData(articleId))
	}


	fun openSoloArticle(articleId: String) {
		// This path has no click cooldown and no mLoading check.
		ArticlesManager.loadSpecificArticle(articleId, object : ArticlesManager.ListenerSpecificArticle
		{
			override fun onSuccess() {
				mOpenArticleResponse.postValue(EventData(articleId))
			}

			override fun onError() {
				mOpenArticleResponse.postValue(EventData(""))
				// On failure the feed falls back to the first rubric.
				selectRubric(0)
			}
		})
	}

	fun loadData(type: ArticlesWrapper.WrapperType) {
		// Unlike rubric loads, this posts no loading events.
		if( mLoading ) return

		val listener = object : ArticlesManager.ListenerArticleWrapper {

			override fun onSuccess(articleList: ArrayList<ArticlesWrapper>) {
				mArticlesList.postValue(articleList)
				mScrollingTop.postValue(EventData(true))
				// -1 matches no rubric index, and because it is not null, getCurrentRubricPos will
				// not reload the first rubric.
				mCurrentRubricPos.postValue(-1)
				mLoading = false
			}

			override fun onError() {
				mLoading = false
			}
		}

		// The flag is set before the request, so a listener that answers synchronously still
		// leaves it cleared.
		mLoading = true
		ArticlesManager.loadArticle(listener, type)
	}

	enum class NavigationTab {
		RUBRIC, ACCOUNT, SETTINGS, BOOKMARK
	}

}
