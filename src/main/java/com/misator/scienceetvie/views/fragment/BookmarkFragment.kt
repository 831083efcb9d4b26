/*
 * Shows the saved bookmarks in a vertical list and lets the user open one, delete one or toggle a
 * delete mode. The fragment-scoped BookmarkViewModel supplies the list and the delete-mode flag as
 * observed data. MainViewModel handles tab switching and opening an article. Both observers act on
 * the same RecyclerView adapter, which the first non-null list creates and later lists update.
 */
package com.misator.scienceetvie.views.fragment

import android.view.View
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.models.database.Bookmark
import com.misator.scienceetvie.viewmodels.BookmarkViewModel
import com.misator.scienceetvie.viewmodels.MainViewModel
import com.misator.scienceetvie.views.adapter.BookmarkListAdapter

class BookmarkFragment : BaseFragment() {
    private val mLogTag = this::class.java.simpleName

    lateinit var mViewModel: MainViewModel
    lateinit var mViewModelBookmark: BookmarkViewModel

    override fun init(rootView: View) {
        super.init(rootView)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.fragment_bookmark_recycler)
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // MainViewModel is taken from the activity when there is one, so tab and article requests
        // reach the screen hosting this fragment. Without an activity it falls back to a
        // fragment-scoped instance.
        activity?.run {
            mViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        } ?: run {
            mViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        }

        mViewModelBookmark = ViewModelProviders.of(this).get(BookmarkViewModel::class.java)

        // Going back selects the RUBRIC tab and, if the fragment is still attached, logs the
        // rubric screen view.
        rootView.findViewById<ImageButton>(R.id.fragment_bookmark_back).setOnClickListener {
            mViewModel.selectTab(MainViewModel.NavigationTab.RUBRIC)
            if (null != activity) {
                TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_RUBRIC))
            }
        }

        mViewModelBookmark.getBookmarkList().observe(viewLifecycleOwner, Observer<List<Bookmark>?> { bookmarks ->
            if (null == bookmarks) {
                return@Observer
            }
            // The adapter and its listener are built once. Later emissions only hand the new list
            // to updateList and keep the same listener.
            if (null == recyclerView.adapter) {
                recyclerView.adapter = BookmarkListAdapter(bookmarks, object : BookmarkListAdapter.BookmarkListener {
                    override fun onSelectBookmark(bookmark: Bookmark) {
                        mViewModel.openBookmarkArticle(bookmark.articleId)
                    }

                    override fun onDeleteBookmark(bookmark: Bookmark) {
                        mViewModelBookmark.deleteBookmark(bookmark)
                    }
                })
            } else {
                (recyclerView.adapter as? BookmarkListAdapter)?.updateList(bookmarks)
            }
        })

        // If the delete-mode flag arrives before any list, the adapter cast yields null and only
        // the mask is updated.
        mViewModelBookmark.getIsDeleteMode().observe(viewLifecycleOwner, Observer<Boolean?> { isDeleteMode ->
            if (null == isDeleteMode) {
                return@Observer
            }
            (recyclerView.adapter as? BookmarkListAdapter)?.switchMode(isDeleteMode)
            val mask = rootView.findViewById<View>(R.id.fragment_bookmark_mask)
            // The mask is VISIBLE while delete mode is on and INVISIBLE otherwise, so it keeps its
            // layout space either way.
            mask.visibility = if (!isDeleteMode) View.INVISIBLE else View.VISIBLE
        })

        rootView.findViewById<ImageButton>(R.id.fragment_bookmark_edit).setOnClickListener {
            mViewModelBookmark.switchDeleteMode()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bookmark
    }

    override fun onResume() {
        super.onResume()
        if (null != activity) {
            TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_BOOKMARK))
        }
    }
}
