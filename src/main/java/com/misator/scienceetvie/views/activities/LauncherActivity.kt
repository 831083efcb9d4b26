/*
 * Splash screen that starts loading startup data through LauncherViewModel while an interstitial
 * ad loads, then opens MainActivity and finishes itself. Batch in-app messages are held back with
 * do-not-disturb from init until startApp releases them. startApp is called on data success, when
 * the ad closes and after a ten-second timeout, and it proceeds only when mDataLoaded is true. A
 * failed data load shows a blocking dialog whose only button finishes the activity.
 */
package com.misator.scienceetvie.views.activities

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.appsflyer.AppsFlyerLib
import com.batch.android.Batch
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.viewmodels.LauncherViewModel
import com.misator.scienceetvie.views.view.SmartInterstitial

class LauncherActivity : BaseActivity() {

    private val LOG_TAG = LauncherActivity::class.java.simpleName

    private var mAdClicked: Boolean = false
    private var mAdFinished: Boolean = false
    /**
     * Gate checked by startApp; set only by the rubric result observer.
     */
    private var mDataLoaded: Boolean = false
    /**
     * Set only by confirmRightData.
     */
    private var mRightLoaded: Boolean = false

    private lateinit var mViewModel: LauncherViewModel

    /**
     * Timeout path posted by loadInterstitiel; it is removed if the ad closes first.
     */
    private val runAdStop = Runnable {
        MyLog.d("******* runAdStop")
        mAdFinished = true
        startApp()
    }

    override fun getLayoutId() = R.layout.activity_launcher

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        Batch.Messaging.setDoNotDisturbEnabled(true)

        // The ad is set up before the data, so the ten-second timeout counts from init.
        loadInterstitiel()
        loadData()
    }

    private fun loadData() {
        mViewModel = ViewModelProviders.of(this).get(LauncherViewModel::class.java)

        mViewModel.getRubricSuccess().observe(this, Observer { event ->
            event?.let {
                // Each result is taken through contentIfNotHandled, so an observer attached
                // again does not replay it.
                event.contentIfNotHandled?.let {
                    // True marks the data as loaded and tries to launch; false shows the no-data
                    // dialog.
                    if (it) {
                        mDataLoaded = true
                        startApp()
                    }
                    else {
                        mDataLoaded = false
                        displayDataMessage()
                    }
                }
            }

        })

        mViewModel.getConnectSuccess().observe(this, Observer { state ->
            state?.let {
                state.contentIfNotHandled?.let {
                    // All three listed outcomes only call confirmRightData; any other value is
                    // ignored.
                    when (it) {
                        AccountManager.ConnectionSuccess.SUCCESS -> confirmRightData()
                        AccountManager.ConnectionSuccess.NO_RIGHT -> confirmRightData()
                        AccountManager.ConnectionSuccess.ERROR_RIGHT -> confirmRightData()
                        else -> {}
                    }
                }
            }
        })

        // Started after both observers are attached.
        mViewModel.initData()
    }

    @Synchronized private fun startApp() {
        MyLog.d(LOG_TAG, "startApp mDataLoaded: " + mDataLoaded)

        if (!mDataLoaded)
            return

        AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY")
        finish()

        Batch.Messaging.setDoNotDisturbEnabled(false)
        MainActivity.startActivity(this, intent.getExtras())
    }

    private fun displayNorightMessage(bodyId: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(R.string.activity_launcher_norights_title)
        builder.setMessage(bodyId)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            confirmRightData()
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * The dialog can't be cancelled, so OK, which finishes the launcher, is the only way out.
     */
    private fun displayDataMessage() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(R.string.activity_launcher_nodata_title)
        builder.setMessage(R.string.activity_launcher_nodata_body)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            finish()
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun confirmRightData() {
        mRightLoaded = true
    }

    private fun loadInterstitiel() {
        mAdFinished = false
        // The Handler uses the current thread's looper; postDelayed takes milliseconds, so 10000
        // is ten seconds.
        val handler = Handler()
        handler.postDelayed(runAdStop, 10000)

        val interstitial = SmartInterstitial(this, object : SmartInterstitial.Listener {
            override fun onAdClosed() {
                MyLog.d("******* onAdDone")
                handler.removeCallbacks(runAdStop)

                // Closing the ad goes on to startApp only if mAdClicked is false.
                if (!mAdClicked) {
                    mAdFinished = true
                    startApp()
                }

            }
        })
        interstitial.loadAd(165984, Constant.SMART_PAGE_ID, 57348)
    }
}
