/*
 * Holds the state of a search screen and exposes it as LiveData for observers. searchWithInput
 * starts a new query through SearchManager, loadMore fetches further pages, and openSearchArticle
 * passes every result gathered so far to ArticlesManager before reporting which article to open.
 * One mLoading flag is shared by all three, so while any request is pending, further calls return
 * at once and do nothing. Every update is sent with postValue, so it can be called from a
 * background thread, and observers receive it later on the main thread.
 */
package com.misator.scienceetvie.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.manager.ArticlesManager
import com.misator.scienceetvie.manager.SearchManager
import com.misator.scienceetvie.objects.EventData
import com.misator.scienceetvie.objects.SearchResult

class SearchViewModel : ViewModel(){

    private val LOG_TAG = this::class.java.simpleName

    /**
     * Holds only the first page of the latest search. mSearchsListAll builds up that page plus
     * every loadMore page, so a first page of 20 followed by a page of 10 gives a listSize of 30.
     */
    private val mSearchsList = MutableLiveData<ArrayList<SearchResult>>()
    /**
     * Each loadMore batch is posted on its own, not the merged list, so observers must append it
     * themselves.
     */
    private val mSearchMore = MutableLiveData<EventData<ArrayList<SearchResult>>>()
    private val mSearchProgress = MutableLiveData<SearchState>()
    private val mSearchsListAll = ArrayList<SearchResult>()
    private val mOpenArticleResponse = MutableLiveData<EventData<String>>()
    private val mLoadingResponse = MutableLiveData<EventData<Boolean>>()
    private var mLoading = false
    private val mListSize = MutableLiveData<Int>()


    val searchList : MutableLiveData<ArrayList<SearchResult>>
        get() = mSearchsList

    /**
     * On first access this seeds EMPTY with a synchronous setValue, so observers never start from
     * null.
     */
    val searchState : MutableLiveData<SearchState>
        get() {
            if (mSearchProgress.value == null) mSearchProgress.value = SearchState.EMPTY
            return mSearchProgress
        }

    val openArticleResponse : MutableLiveData<EventData<String>>
        get() = mOpenArticleResponse

    val searchMore : MutableLiveData<EventData<ArrayList<SearchResult>>>
        get() = mSearchMore


    val loadingState : MutableLiveData<EventData<Boolean>>
        get() = mLoadingResponse

    /**
     * Seeded with 0 the same way as searchState, for the same reason.
     */
    val listSize : MutableLiveData<Int>
        get() {
            if (mListSize.value == null) mListSize.value = 0
            return mListSize
        }

    enum class SearchState{ RESULT, EMPTY, PROGRESS}

    /**
     * The mLoading check runs first, so an empty input sent while a request is pending is ignored
     * rather than resetting the screen.
     */
    fun searchWithInput(input : String){

        if (mLoading) return
        if (input.isEmpty()) {
            reset()
            return
        }else{
            // Clears the gathered results before the new query, so listSize reads 0 until the
            // first page arrives.
            mSearchsListAll.clear()
            mListSize.postValue(mSearchsListAll.size)
        }


        mLoading = true
        mSearchProgress.postValue(SearchState.PROGRESS)

        SearchManager.startSearch(input, object : SearchManager.ListenerResult{

            override fun onSuccess(searchList: ArrayList<SearchResult>) {
                mLoading = false
                // The state depends only on whether the first page is empty.
                if (searchList.isEmpty()) mSearchProgress.postValue(SearchState.EMPTY) else mSearchProgress.postValue(SearchState.RESULT)
                mSearchsList.postValue(searchList)
                mSearchsListAll.addAll(searchList)
                mListSize.postValue(mSearchsListAll.size)
            }

            override fun onError() {
                mLoading = false
                mSearchProgress.postValue(SearchState.EMPTY)
            }
        })
    }


    /**
     * Takes no query, so SearchManager alone decides which results come next. loadingState goes
     * true here and returns to false in every callback.
     */
    fun loadMore(){
        if (mLoading) return
        mLoading = true

        mLoadingResponse.postValue(EventData(true))

        SearchManager.loadMore(object : SearchManager.ListenerMore{
            // Ends the loading without changing any list.
            override fun onNoMore() {
                mLoading = false
                mLoadingResponse.postValue(EventData(false))
            }

            override fun onSuccess(searchList: ArrayList<SearchResult>) {
                mSearchMore.postValue(EventData(searchList))
                mLoading = false
                mSearchsListAll.addAll(searchList)
                mListSize.postValue(mSearchsListAll.size)
                mLoadingResponse.postValue(EventData(false))
            }

            override fun onError() {
                mLoading = false
                mLoadingResponse.postValue(EventData(false))
            }
        })
    }


    /**
     * articleId is not sent with the request. It is only posted back as a string once the whole
     * gathered list has been handed to ArticlesManager. A partial success is treated the same as a
     * full success, and an error posts an empty string instead.
     */
    fun openSearchArticle(articleId : Int){
        if (mLoading) return
        mLoading = true

        mLoadingResponse.postValue(EventData(true))
        ArticlesManager.loadAndSetListSearch(mSearchsListAll, object : ArticlesManager.ListenerSearch {
            override fun onSuccess() {
                mOpenArticleResponse.postValue(EventData(articleId.toString()))
                mLoadingResponse.postValue(EventData(false))
                mLoading = false
            }

            override fun onPartialSuccess() {
                mOpenArticleResponse.postValue(EventData(articleId.toString()))
                mLoadingResponse.postValue(EventData(false))
                mLoading = false
            }

            override fun onError() {
                mOpenArticleResponse.postValue(EventData(""))
                mLoadingResponse.postValue(EventData(false))
                mLoading = false
            }
        })
    }



    /**
     * Also resets SearchManager's own state. searchList keeps its last value.
     */
    private fun reset(){
        mSearchsListAll.clear()
        mListSize.postValue(mSearchsListAll.size)
        mSearchProgress.postValue(SearchState.EMPTY)
        SearchManager.reset()
    }

}
