/*
 * Runs a paged search against a feed URL and remembers its position so that later pages can be
 * requested. startSearch resets the offset, builds a base URL from the quoted, URI-encoded input
 * and fetches the first page. loadMore then fetches the following pages while that base URL is
 * non-empty. An empty first page, a short page or an error clears the base URL, after which
 * loadMore answers onNoMore; reset clears it directly. The state is shared by the whole object, so
 * a new startSearch replaces any search in progress.
 */
package com.misator.scienceetvie.manager

import android.net.Uri
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.SearchResult

object SearchManager {
    private val LOG_TAG = SearchManager::class.java.simpleName
    private const val OFFSET_URL = "/(offset)/"
    private const val OFFSET_INC = 20
    /**
     * An empty value means no further page may be requested, and loadMore checks it before every
     * request.
     */
    private var mCurrentBaseUrl:String = ""
    private var mCurrentOffset:Int = 0

    interface ListenerResult {
        fun onSuccess(searchList: ArrayList<SearchResult>)
        fun onError()
    }

    interface ListenerMore {
        fun onError()
        fun onSuccess(searchList: ArrayList<SearchResult>)
        fun onNoMore()
    }

    fun startSearch(input: String, listenerResult: ListenerResult)  {
        mCurrentOffset = 0
        // The offset is appended after this base on each request, so the first page ends in
        // "/(offset)/0".
        mCurrentBaseUrl = "http://www.feed-host.example/feed/list/app-mobile-recherche/(s)/\"${Uri.encode(input)}\"$OFFSET_URL"

        RetrofitRequest.getSearchResult(mCurrentBaseUrl + mCurrentOffset, object : RetrofitRequest.ListenerSearch {
            override fun onSuccess(searchList: List<SearchResult>) {
                // With nothing on the first page there is nothing to page through, so the next
                // loadMore goes straight to onNoMore.
                if (searchList.isEmpty()) {
                    mCurrentBaseUrl = ""
                }

                listenerResult.onSuccess(ArrayList(searchList))
            }

            override fun onError() {
                mCurrentBaseUrl = ""
                listenerResult.onError()
            }
        })
    }

    fun loadMore(listener: ListenerMore) {
        if (mCurrentBaseUrl.isNotEmpty()) {
            // The offset is advanced before the request, so the second page asks for 20 and the
            // third for 40.
            mCurrentOffset += OFFSET_INC
            RetrofitRequest.getSearchResult(mCurrentBaseUrl + mCurrentOffset, object : RetrofitRequest.ListenerSearch {
                override fun onSuccess(searchList: List<SearchResult>) {
                    // A page shorter than the increment means there are no further results
                    if (searchList.size < OFFSET_INC) {
                        mCurrentBaseUrl = ""
                    }

                    listener.onSuccess(ArrayList(searchList))
                }

                override fun onError() {
                    listener.onError()
                    mCurrentBaseUrl = ""
                }
            })
        } else {
            listener.onNoMore()
        }
    }

    fun reset() {
        mCurrentOffset = 0
        mCurrentBaseUrl = ""
    }
}
