/*
 * Dialog that asks the user about a password update. Both buttons store pass_update as true in the
 * app_prefs preferences. The accept button then opens a web page in another app, and the decline
 * button closes the dialog.
 */
package com.misator.scienceetvie.views.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.misator.scienceetvie.App
import com.misator.scienceetvie.R
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.views.activities.BaseActivity

class PassUpdateFragment : DialogFragment() {

    private val LOG_TAG = PassUpdateFragment::class.java.simpleName

    companion object {
        fun displayDialog(activity: BaseActivity) {
            PassUpdateFragment().show(activity.supportFragmentManager, "PassUpdateFragment")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_popup_pass_update, container, false)
        // Taken from the App instance, so the same app_prefs file is written whichever activity
        // shows the dialog.
        val sharedPref = App.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

        rootView.findViewById<Button>(R.id.fragment_popup_pass_update_accept).setOnClickListener {
            sharedPref.edit().putBoolean("pass_update", true).apply()
            openUrl("https://www.newsstand.example/forgotten-password")
        }

        rootView.findViewById<Button>(R.id.fragment_popup_pass_update_denied).setOnClickListener {
            sharedPref.edit().putBoolean("pass_update", true).apply()
            dismiss()
        }

        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is requested here in onCreateView.
        dialog?.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        return rootView
    }

    /**
     * startActivity throws when it cannot launch the VIEW intent. The failure is logged, shown as
     * a short toast and reported as false.
     */
    private fun openUrl(url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            MyLog.d(LOG_TAG, "failed to open url: $url")
            Toast.makeText(context, R.string.main_activity_url_error, Toast.LENGTH_SHORT).show()
            false
        }
    }

}
