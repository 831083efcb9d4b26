package com.misator.scienceetvie.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.misator.scienceetvie.manager.BookmarkManager
import com.misator.scienceetvie.models.database.Bookmark

/**
 * [ViewModel] for a [com.misator.scienceetvie.views.fragment.BookmarkFragment]
 */
class BookmarkViewModel : ViewModel() {

    private val LOG_TAG = BookmarkViewModel::class.java.simpleName

    /**
     * The list is the LiveData held by BookmarkManager, so deletions made there appear here.
     */
    private val mBookmarksList = BookmarkManager.getBookmark()
    private val mIsDeleteMode = MutableLiveData<Boolean>()

    /**
     * @return Return the list of bookmark
     */
    fun getBookmarkList() : MutableLiveData<List<Bookmark>> {
        return mBookmarksList
    }

    /**
     * If [mIsDeleteMode] value is null, put false in it
     *
     * @return Return live data of boolean to know if we are in delete mode
     */
    fun getIsDeleteMode() : MutableLiveData<Boolean> {
        // Defaulting to false is what lets switchDeleteMode toggle. Until this is called the value
        // is null.
        if (mIsDeleteMode.value == null) mIsDeleteMode.value = false
        return mIsDeleteMode
    }

    /**
     * Switch [mIsDeleteMode]
     */
    fun switchDeleteMode() {
        mIsDeleteMode.run {
            // A null value stays null. Otherwise it flips between true and false.
            value = value?.let { !it }
        }
    }

    /**
     * Delete the bookmark from database
     */
    fun deleteBookmark(bookmark: Bookmark) {
        BookmarkManager.deleteBookmark(bookmark)
    }
}
