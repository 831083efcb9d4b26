/*
 * Sends a new comment for an article through RetrofitRequest and reports the result once as an
 * EventData, true on success and false on error, through getPostCommentSuccess.
 */
package com.misator.scienceetvie.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.EventData

/**
 * [ViewModel] for a [com.misator.scienceetvie.views.activities.CommentActivity]
 */
class CommentViewModel : ViewModel() {

    private val LOG_TAG = this::class.java.simpleName
    private val mPostCommentSuccess = MutableLiveData<EventData<Boolean>>()

    /**
     * Results are posted with postValue, so the callbacks need not run on the main thread; each
     * call produces its own event.
     */
    fun sendComment(articleId: String, body : String) {
        RetrofitRequest.postComment(articleId, body, object : RetrofitRequest.ListenerPostComment {
            override fun onSuccess() {
                mPostCommentSuccess.postValue(EventData(true))
            }

            override fun onError() {
                mPostCommentSuccess.postValue(EventData(false))
            }

        })
    }

    fun getPostCommentSuccess() : MutableLiveData<EventData<Boolean>> {
        return mPostCommentSuccess
    }
}
