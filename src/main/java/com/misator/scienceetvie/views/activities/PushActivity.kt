package com.misator.scienceetvie.views.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.misator.scienceetvie.App
import com.misator.scienceetvie.util.MyLog

/**
 * Receives the URL of an opened push notification and forwards it to the main
 * activity if the app is running, or to the launcher activity otherwise.
 */
class PushActivity : Activity() {

    private val LOG_TAG = PushActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() only schedules the close, so the forwarding below still runs and this activity
        // never shows anything.
        finish()
        val data = intent.data
        // This is null when the intent carries no data; null is forwarded as the extra.
        val url = data?.toString()
        MyLog.d(LOG_TAG, "Push ARG_ACTION_URL: $url APP EXIST: " + App.instance.isAppExist())
        val bundle = Bundle()
        bundle.putString(ARG_ACTION_URL, url)
        // A running app reuses MainActivity, clearing anything above it. Otherwise
        // LauncherActivity starts in a new task. Neither appears in recents.
        val intent = (if (App.instance.isAppExist()) Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtras(bundle)
        else Intent(this, LauncherActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtras(bundle))
        startActivity(intent)
    }

    companion object {
        var ARG_ACTION_URL = "push_action_url"
            private set
    }
}
