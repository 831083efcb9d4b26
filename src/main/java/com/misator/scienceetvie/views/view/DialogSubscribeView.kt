/*
 * Shows a subscription prompt dialog whose layout and buttons depend on whether AccountManager
 * reports a signed-in account. displayDialog creates an instance and shows it through the
 * activity's fragment manager, and onCreateView then picks one of two layouts and wires its
 * buttons. Each button ends in launchIntent, either with a web page through openUrl or with the
 * kiosque app's launch intent. redirectToKiosqueMag uses that launch intent when the package is
 * installed and otherwise opens the app's store page. Launch failures become a short toast instead
 * of a crash.
 */
package com.misator.scienceetvie.views.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPathNoCache
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.views.activities.BaseActivity

class DialogSubscribeView : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Window features must be requested before the dialog's content is installed, which
        // happens after onCreateView returns; the ?. calls skip this when there is no dialog.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        // The connection state is read here and again below. The two reads must agree, because
        // each setup function looks up view IDs that exist only in its own layout.
        val layout = if (AccountManager.isConnected()) {
            R.layout.dialog_subscribe_connected
        } else {
            R.layout.dialog_subscribe_no_connected
        }
        // attachToRoot is false because a fragment returns its view for the framework to attach;
        // attaching it here as well would add it twice.
        val root: View = inflater.inflate(layout,container,false)
        if (AccountManager.isConnected()) {
            setupConnected(root)
        } else {
            setupNotConnected(root)
        }

        return root
    }

    /**
     * The signed-out layout offers three actions: open the kiosque app, reset a password on the
     * web, or follow the subscription link to the shop page.
     */
    private fun setupNotConnected(view: View) {
        view.findViewById<Button>(R.id.subscribeNoConnectedOpenApp).setOnClickListener {
            redirectToKiosqueMag()
        }
        view.findViewById<TextView>(R.id.subscribeNoConnectedPassForgotten).setOnClickListener {
            openUrl("https://www.magshop.example/forgotten-password")
        }
        view.findViewById<Button>(R.id.subscribeNoConnectedSubscribe).setOnClickListener {
            openUrl("https://clk.tradedoubler.com/click?p=PROGRAM_ID&a=AFFILIATE_ID&g=AD_ID&url=https://www.magshop.example/bons-plans/sv-premium-num?utm_source=appli-groupe-sv&utm_medium=paywall-app&utm_campaign=sv-premium&utm_content=app-paywall-bouton-abonnement")
        }
    }

    /**
     * The signed-in layout has no subscribe button. It loads a cover image through
     * putPictureFromPathNoCache and otherwise offers the same app and password actions.
     */
    private fun setupConnected(view: View) {
        view.findViewById<ImageView>(R.id.subscribeConnectedCover).apply {
            putPictureFromPathNoCache(
                "https://www.magshop.example/shop-api/url-image/30/titre",
                R.drawable.picto_no_picture ,null)
        }
        view.findViewById<Button>(R.id.subscribeConnectedOpenApp).setOnClickListener {
            redirectToKiosqueMag()
        }
        view.findViewById<TextView>(R.id.subscribeConnectedPassForgotten).setOnClickListener {
            openUrl("https://www.magshop.example/forgotten-password")
        }
    }

    private fun openUrl(url:String) {
        launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun openKiosqueApp() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // the chain then does nothing, without a toast.
        context?.packageManager?.getLaunchIntentForPackage(kiosquePackage)?.also {
            launchIntent(it)
        }
    }

    /**
     * Any exception from startActivity, such as ActivityNotFoundException when no installed app
     * handles the URL, is reported with a toast instead of crashing the dialog.
     */
    private fun launchIntent(intent: Intent) {
        try {
            startActivity(intent)
        } catch (ex: Exception) {
            Toast.makeText(context, R.string.main_activity_url_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when the fragment has no context, as after detaching. Example: with the package
     * installed, the app opens directly; without it, the store listing opens in whatever app
     * handles the URL.
     */
    private fun redirectToKiosqueMag() {
        context?.let {
            if (appInstalled(it, kiosquePackage)) {
                openKiosqueApp()
            } else {
                openUrl("https://play.google.com/store/apps/details?id=com.immanens.kioskmag&hl=fr")
            }
        }
    }

    /**
     * Existence check only. getPackageInfo throws NameNotFoundException for an unknown package,
     * which maps to false, and the returned info is discarded.
     */
    private fun appInstalled(context: Context, packageName:String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    companion object {

        /**
         * One package name is used by both the installed check and the launch-intent lookup, so
         * both always target the same app.
         */
        private var kiosquePackage = "com.immanens.kioskmag"

        /**
         * Each call creates a fresh dialog, and the fixed tag is what the fragment manager
         * registers it under.
         */
        fun displayDialog(activity: BaseActivity) {
            DialogSubscribeView().show(
                activity.supportFragmentManager,
                "DialogSubscribeView"
            )
        }

    }

}
