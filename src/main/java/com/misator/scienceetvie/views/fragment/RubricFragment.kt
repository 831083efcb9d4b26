/*
 * Runs a navigation drawer panel. It has a rubric list tied to a MainViewModel, a header with a
 * magazine cover and a date, account, settings and bookmark buttons, and a search bar that opens
 * SearchActivity. Rubric data flows from the view model's LiveData into a SvMenuAdapter. Taps on
 * the list or the header buttons go back to the view model as selectRubric or selectTab calls. Two
 * observers share startPosition, so a current position that arrives before the first list still
 * ends up in the adapter.
 */
package com.misator.scienceetvie.views.fragment

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misator.scienceetvie.App
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPathNoCache
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.util.SvDateUtil
import com.misator.scienceetvie.viewmodels.MainViewModel
import com.misator.scienceetvie.views.activities.BaseActivity
import com.misator.scienceetvie.views.activities.LoginActivity
import com.misator.scienceetvie.views.activities.SearchActivity
import com.misator.scienceetvie.views.adapter.SvMenuAdapter
import com.misator.scienceetvie.views.view.DialogSubscribeView

import jp.wasabeef.glide.transformations.BlurTransformation

class RubricFragment : BaseFragment() {
    private val LOG_TAG: String = javaClass.simpleName
    private lateinit var mViewModel: MainViewModel

    /**
     * Holds the current rubric position only while no adapter exists. For example, if position 3
     * arrives before the list, the adapter is later built with 3. After that this field is no
     * longer read.
     */
    private var startPosition: Int = 0

    //Rubrics list listener
    private val mMenuListener = object : SvMenuAdapter.RubricListener {
        // Only forwards the tapped adapter position to the view model. The adapter's visible
        // selection is changed by the current-position observer below, not here.
        override fun onSelectRubric(pos: Int) {
            mViewModel.selectRubric(pos)
        }
    }

    override fun init(rootView: View) {
        super.init(rootView)
        val recyclerViewNav = rootView.findViewById<RecyclerView>(R.id.nav_menu_list)
        recyclerViewNav.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Takes the view model from the host activity so the drawer shares rubric and tab state
        // with the activity's other users. With no activity, a fragment-scoped instance is created
        // instead, and that instance shares nothing.
        mViewModel = activity?.let { ViewModelProviders.of(it).get(MainViewModel::class.java) }
                ?: ViewModelProviders.of(this).get(MainViewModel::class.java)

        //Observe the rubrics list from the view model
        mViewModel.getRubricsList().observe(this, Observer { list ->
            list?.let {
                // The adapter is created only by the first non-null list, and it reads
                // startPosition at that moment.
                if (recyclerViewNav.adapter == null) {
                    //Initiate the list is not initiated yet
                    recyclerViewNav.adapter = SvMenuAdapter(it, mMenuListener, startPosition)
                } else {
                    //Update the content of the list, don't reset it
                    (recyclerViewNav.adapter as? SvMenuAdapter)?.updateRubricsList(it)
                }
            }
        })

        //Observe the update of the current rubric
        mViewModel.getCurrentRubricPos().observe(this, Observer { pos ->
            pos?.let {
                // Before the adapter exists, the position can only be stored. Once it exists,
                // every new position is pushed straight to the adapter.
                if (recyclerViewNav.adapter == null) {
                    startPosition = pos
                } else {
                    (recyclerViewNav.adapter as? SvMenuAdapter)?.selectItem(it)
                }
            }
        })

        //Setup header button actions
        initiateHeader(rootView)
        initiateSearchBar(rootView)
    }

    private fun initiateHeader(rootView: View) {
        //Setup navigation header blur magazine cover
        val magCoverBg = rootView.findViewById<ImageView>(R.id.nav_header_mag_bg)
        // Both cover views load the same path, and this one adds a blur of radius 20. Each falls
        // back to picto_no_picture.
        magCoverBg
                .putPictureFromPathNoCache("https://www.newsstand.example/shop-api/url-image/30/titre", R.drawable.picto_no_picture, null, BlurTransformation(20))

        //Setup navigation header magazine cover
        val magCover = rootView.findViewById<ImageView>(R.id.nav_header_mag_cover)
        magCover
                .putPictureFromPathNoCache("https://www.newsstand.example/shop-api/url-image/30/titre", R.drawable.picto_no_picture, null)

        //Setup navigation date
        val magDate = rootView.findViewById<TextView>(R.id.nav_header_mag_date)
        // capitalize upper-cases only the first character of the date string.
        magDate.text = SvDateUtil.magDate.capitalize()

        //Setup header account button
        rootView.findViewById<ImageButton>(R.id.nav_header_account).setOnClickListener {
            // When the fragment has no context, the tap does nothing.
            context?.let { ctx ->
                if (!AccountManager.isConnected()) {
                    // Being disconnected is not enough to open the login screen. The pass_update
                    // preference flag must also be true. If the flag is missing or false, the
                    // PassUpdateFragment dialog is shown instead.
                    if (!App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("pass_update", false)) {
                        (activity as? BaseActivity)?.apply {
                            PassUpdateFragment.displayDialog(this)
                        }
                    } else {
                        LoginActivity.startActivity(ctx)
                    }
                } else {
                    // A connected user gets a confirmation dialog rather than an immediate
                    // sign-out.
                    openDialogDisconnect(ctx)
                }
            }
        }

        //Setup header settings button
        rootView.findViewById<ImageButton>(R.id.nav_header_settings).setOnClickListener {
            mViewModel.selectTab(MainViewModel.NavigationTab.SETTINGS)
        }

        //Setup navigation favorite header
        rootView.findViewById<ImageButton>(R.id.nav_header_favorite).setOnClickListener {
            mViewModel.selectTab(MainViewModel.NavigationTab.BOOKMARK)
        }

        //Set the magazine link label depending on the connection state
        rootView.findViewById<TextView>(R.id.nav_header_mag_obtain)
                .setText(if (AccountManager.isConnected()) R.string.nav_header_mag_read else R.string.nav_header_mag_obtain)

        // The label is chosen once, when the view is set up, so it does not change if the
        // connection state changes later. Either label opens the same subscribe dialog.
        rootView.findViewById<TextView>(R.id.nav_header_mag_obtain)
                .setOnClickListener {
                    (activity as? BaseActivity)?.apply {
                        DialogSubscribeView.displayDialog(this)
                    }
                }
    }

    private fun initiateSearchBar(rootView: View) {
        //Setup search bar start search on search button action event
        rootView.findViewById<EditText>(R.id.nav_search_bar_input)
                .setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        startSearch(rootView)
                        // Returning true consumes the keyboard's search action. Any other action
                        // returns false and gets the default handling.
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }
        //Set search bar start search on click listener
        rootView.findViewById<ImageView>(R.id.nav_search_bar_icon)
                .setOnClickListener {
                    startSearch(rootView)
                }
    }

    private fun startSearch(rootView: View) {
        // The text is read when the search is launched, so an empty query still opens
        // SearchActivity.
        val searchText = rootView.findViewById<EditText>(R.id.nav_search_bar_input).text.toString()
        context?.let { ctx ->
            SearchActivity.startActivity(ctx, searchText)
        }
    }

    /**
     * Only the positive button disconnects and shows a success toast. The negative button's empty
     * handler just lets the dialog close.
     */
    private fun openDialogDisconnect(context: Context) {
        //Show a dialog to the user asking if he really wants to disconnect
        val dialogBuilder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        dialogBuilder.setTitle(getString(R.string.nav_header_account_disconnect_title))
        dialogBuilder.setMessage(getString(R.string.nav_header_account_disconnect_body))
        //If user accepts to disconnect
        dialogBuilder.setPositiveButton(R.string.yes) { _, _ ->
            AccountManager.disconnectUser()
            Toast.makeText(this@RubricFragment.context, R.string.nav_header_account_disconnect_success, Toast.LENGTH_LONG).show()
        }
        dialogBuilder.setNegativeButton(R.string.no) { _, _ -> }
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rubric
    }
}
