/*
 * Runs the search screen: the launching intent may carry a query, SearchViewModel performs the
 * searches, and the activity only turns its LiveData into views. In init, mViewModel is assigned
 * before initRecycler and initProgressView, because both register observers on it. The first
 * results list creates the adapter; later lists replace its contents, and pages requested at the
 * list end are appended. Other observers update the result count, open an article or show a toast,
 * and switch between the empty, progress and result panels. A new search starts from the keyboard
 * search action or the search icon, both through startSearch.
 */
package com.misator.scienceetvie.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misator.scienceetvie.App
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.objects.EventData
import com.misator.scienceetvie.objects.SearchResult
import com.misator.scienceetvie.util.GridSpacingItemDecoration
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.viewmodels.SearchViewModel
import com.misator.scienceetvie.views.adapter.SearchListAdapter

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    companion object {
        //Extra key
        private val ARG_INPUT = "activity_search_input"

        /**
         * Start this activity
         *
         * @param context The caller context
         * @param input The text to search
         */
        fun startActivity(context: Context, input: String) {
            // The query travels under ARG_INPUT and init reads it back with getStringExtra.
            val i = Intent(context, SearchActivity::class.java)
            i.putExtra(ARG_INPUT, input)
            context.startActivity(i)
        }
    }

    private val LOG_TAG = this::class.java.simpleName
    private lateinit var mViewModel: SearchViewModel
    // Column count shared by the tablet GridLayoutManager and its GridSpacingItemDecoration, so
    // both lay out the same number of cells per row.
    private val CELL_PER_ROW = 4

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    /**
     * Init UI,extra page parameter, ...
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val input = intent.getStringExtra(ARG_INPUT)
        setToolBar()
        // ViewModelProviders.of(this) scopes the view model to this activity, so it outlives
        // configuration changes.
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        initRecycler()
        initProgressView()
        initSender()
        // An empty query opens the screen without searching; otherwise the search runs at once and
        // the text is copied into the field for editing.
        if(input.length > 0) {
            mViewModel.searchWithInput(input)
            activity_search_input.setText(input)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            // android.R.id.home is reported by the close icon set in setToolBar; the keyboard is
            // hidden before the activity finishes.
            item != null && item.itemId == android.R.id.home -> {
                closeKeyboard(activity_search_toolbar)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen event is sent on every resume, including a return from an article.
        TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_SEARCH))
    }

    private fun initRecycler(){
        // Phones get a single vertical list, tablets a grid of CELL_PER_ROW columns.
        activity_search_recycler.layoutManager =
                if (!Constant.IS_TABLET) LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                else GridLayoutManager(this, CELL_PER_ROW)

        // The first full list creates the adapter and its listener; later lists go through
        // updateList, so the same adapter and listener are kept.
        mViewModel.searchList.observe(this, Observer<ArrayList<SearchResult>> { searchList ->
            searchList?.let {
                closeKeyboard(activity_search_input)
                if(activity_search_recycler.adapter == null){
                    activity_search_recycler.adapter = SearchListAdapter(it, object : SearchListAdapter.SearchListener{
                        override fun onSelectSearch(search: SearchResult) {
                            mViewModel.openSearchArticle(search.id)
                        }

                        // The adapter calls this when the end of the list is reached; the next
                        // page comes back through searchMore.
                        override fun onEndReach() {
                            MyLog.d(LOG_TAG, "LOAD MORE")
                            mViewModel.loadMore()
                        }

                    })
                } else (activity_search_recycler.adapter as? SearchListAdapter)?.updateList(it)
            }
        })

        if(Constant.IS_TABLET) activity_search_recycler.addItemDecoration(GridSpacingItemDecoration(CELL_PER_ROW, 50, true))

        // A page is appended only when contentIfNotHandled gives non-null content and the adapter
        // already exists; otherwise the safe cast yields null and the page is dropped.
        mViewModel.searchMore.observe(this, Observer<EventData<ArrayList<SearchResult>>> { searchListEvent ->
            searchListEvent?.contentIfNotHandled?.let {
                (activity_search_recycler.adapter as? SearchListAdapter)?.addArticles(it)
            }
        })

        mViewModel.listSize.observe(this, Observer<Int> { listSize ->
            if(listSize != null)
                // For example, a listSize of 12 is inserted into the placeholder of the
                // activity_search_result string.
                activity_search_result_text.text = String.format(getString(R.string.activity_search_result), listSize)
        })

        mViewModel.openArticleResponse.observe(this, Observer<EventData<String>> { event ->
            event?.contentIfNotHandled?.let {
                // An empty id marks a failed open, which shows a toast instead of starting the
                // article.
                if(it.isNotEmpty())
                    ArticleActivity.startActivity(this, it)
                else
                    Toast.makeText(this, R.string.main_activity_open_error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Init progress view for loading state
     */
    private fun initProgressView(){
        mViewModel.searchState.observe(this, Observer<SearchViewModel.SearchState> {
            // Each state makes exactly one panel visible and sets the other two to GONE.
            when(it){
                SearchViewModel.SearchState.EMPTY -> switchState(activity_search_empty, activity_search_result_layout, activity_search_progress_layout)
                SearchViewModel.SearchState.PROGRESS -> switchState(activity_search_progress_layout, activity_search_empty, activity_search_result_layout)
                SearchViewModel.SearchState.RESULT ->  switchState(activity_search_result_layout, activity_search_empty, activity_search_progress_layout)
            }
        })
        //Handle loading state
        mViewModel.loadingState.observe(this, Observer<EventData<Boolean>> { showLoading ->
            showLoading?.contentIfNotHandled?.let {
                MyLog.d(LOG_TAG, "IS LOADING " + it)
                // INVISIBLE, unlike the GONE used in switchState, keeps the spinner's space in the
                // layout.
                activity_search_progress.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    private fun initSender(){
        // Only the IME search action is consumed; other actions return false and keep their
        // default handling.
        activity_search_input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch(v, activity_search_input.text.toString())
                true
            } else {
                false
            }
        }

        activity_search_icon.setOnClickListener{
            startSearch(it, activity_search_input.text.toString())
        }

        // Clearing only empties the field; the current results stay and no search runs.
        activity_search_clear.setOnClickListener{ activity_search_input.setText("") }
    }

    /**
     * Start the search for text
     * @param v The current view
     * @param text The text to search
     */
    private fun startSearch(v: View, text: String){
        // The view that triggered the search is only used to close the keyboard after the query is
        // sent.
        mViewModel.searchWithInput(text)
        closeKeyboard(v)
    }

    /**
     * Switch visibility between 3 different states
     * */
    private fun switchState(displayView: View, firstGoneView: View, secondGoneView: View){
        displayView.visibility = View.VISIBLE
        firstGoneView.visibility = View.GONE
        secondGoneView.visibility = View.GONE
    }

    private fun setToolBar() {
        activity_search_toolbar.setNavigationIcon(R.drawable.picto_close)
        activity_search_toolbar.title = getString(R.string.activity_search_title)
        activity_search_toolbar.setTitleTextColor(App.instance.getColorCompat(R.color.textDefaultColor))
        // The toolbar is styled before it becomes the action bar; home-as-up makes its navigation
        // icon report android.R.id.home.
        setSupportActionBar(activity_search_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }
}
