/*
 * Keeps the state of one article screen: the article, its comments, its bookmark flag and the
 * outcome of comment reports, each exposed as LiveData. getArticle stores the first non-null
 * article and starts the comment request, and the request's callbacks post the list received from
 * RetrofitRequest. The bookmark flag is derived from BookmarkManager's list. switchBookmark writes
 * the inverse of that flag back through BookmarkManager, so it has an effect only once getArticle
 * and getIsBookmark have produced values.
 */
package com.misator.scienceetvie.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.manager.BookmarkManager
import com.misator.scienceetvie.models.RetrofitRequest
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.objects.Comment
import com.misator.scienceetvie.objects.EventData
import com.misator.scienceetvie.util.MyLog

/**
 * ViewModel for an [com.misator.scienceetvie.views.fragment.ArticleFragment]
 */
class ArticleFragmentViewModel : ViewModel() {

    private val LOG_TAG = this::class.java.simpleName

    private val mArticle = MutableLiveData<Article>()
    private var mListComment = MutableLiveData<List<Comment>>()
    private val mReportCommentSuccess = MutableLiveData<EventData<Boolean>>()
    private var mIsBookmark: LiveData<Boolean> = MutableLiveData()

    /**
     * List of comments used in dev mode when the article has no comment
     */
    private val defaultList = listOf(
        Comment(
            "0", false, "", "1543397370", "", "", "", "",
            "", "", "", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua"
        ),
        Comment(
            "1", false, "", "1543381200", "", "", "", "",
            "", "", "", "Lorem ipsum dolor sit amet"
        )
    )

    /**
     * Only the first non-null article is stored, and only then are comments requested; later calls
     * return the same LiveData without replacing the article or loading comments again.
     */
    fun getArticle(article: Article?): MutableLiveData<Article> {
        if (mArticle.value == null && article != null) {
            mArticle.value = article
            loadComment()
        }
        return mArticle
    }

    fun getComment(): MutableLiveData<List<Comment>> {
        return mListComment
    }

    fun getReportCommentSuccess(): MutableLiveData<EventData<Boolean>> {
        return mReportCommentSuccess
    }

    /**
     * Maps the bookmark list to the isBookmark flag of the first entry with this article id, or
     * false when there is none; e.g. a list holding only an entry for another id gives false.
     */
    fun getIsBookmark(articleId: String): LiveData<Boolean> {
        if (mIsBookmark.value == null) {
            mIsBookmark = Transformations.map(BookmarkManager.getBookmark(), Function { list ->
                list.firstOrNull { it.articleId == articleId }?.isBookmark ?: false
            })
        }
        return mIsBookmark
    }

    private fun loadComment() {
        mArticle.value?.apply {
            RetrofitRequest.getComments(this, object : RetrofitRequest.ListenerComment {
                override fun onSuccess(commentList: List<Comment>) {
                    // In dev mode an empty server list is replaced by the two sample comments.
                    // Errors are only logged, so the previous list stays in place.
                    if (Constant.USE_DEV && commentList.isEmpty()) mListComment.postValue(defaultList)
                    else mListComment.postValue(commentList)
                }

                override fun onError() {
                    MyLog.d(LOG_TAG, "Error when loading comment")
                }

            })
        }
    }

    fun reportComment(comment: Comment) {
        RetrofitRequest.reportComment(comment, object : RetrofitRequest.ListenerReportComment {
            override fun onSuccess() {
                mReportCommentSuccess.postValue(EventData(true))
            }

            override fun onError() {
                mReportCommentSuccess.postValue(EventData(false))
            }

        })

    }

    /**
     * Does nothing until both the bookmark flag and the article have values.
     */
    fun switchBookmark() {
        mIsBookmark.value?.let { isBookmark ->
            mArticle.value?.let { article ->
                BookmarkManager.updateBookmark(article, !isBookmark)
            }
        }
    }

    /**
     * Re-posts the current article so that observers of getArticle run again; comments are not
     * requested again.
     */
    fun reload() {
        mArticle.postValue(mArticle.value)
    }
}
