/*
 * Contact screen with four rows, each opening an email chooser pre-filled for one request
 * category. The subject joins the app name, the app version and the category. The body starts with
 * blank lines, followed by the device, Android version, network type and language.
 */
package com.misator.scienceetvie.views.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import com.misator.scienceetvie.App
import com.misator.scienceetvie.R
import com.misator.scienceetvie.util.AppUtils

import java.util.Locale

class ContactUsActivity : BaseActivity() {


    override fun getLayoutId(): Int = R.layout.activity_contact_us

    private val LOG_TAG: String = ContactUsActivity::class.java.simpleName

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val title = getString(R.string.fragment_settings_contact_us)
        setToolBar(title)

        // Each category string is a fixed literal appended to the end of the email subject.
        findViewById<LinearLayout>(R.id.contact_other_bug).setOnClickListener { sendEmail("Bug") }
        findViewById<LinearLayout>(R.id.contact_ask_info).setOnClickListener { sendEmail("Renseignement") }
        findViewById<LinearLayout>(R.id.contact_give_avis).setOnClickListener { sendEmail("Avis") }
        findViewById<LinearLayout>(R.id.contact_purpose_idear).setOnClickListener { sendEmail("Idée") }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unlike BaseActivity.setToolBar, this sets an explicit back icon and a plain title, without
     * the uppercased font span or the icon tint.
     */
    private fun setToolBar(title: String) {
        findViewById<Toolbar>(R.id.activity_contact_us_toolbar).setNavigationIcon(R.drawable.picto_back)
        findViewById<Toolbar>(R.id.activity_contact_us_toolbar).title = title
        findViewById<Toolbar>(R.id.activity_contact_us_toolbar).setTitleTextColor(App.getInstance().getColorCompat(R.color.colorAccent))
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_contact_us_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }


    private fun sendEmail(subject: String) {
        val intent = Intent(Intent.ACTION_SEND)
        // With a version string of 2.0, the bug row gives "<app name> - 2.0 - Bug".
        val emailSubject = getString(R.string.app_name) + " - " + AppUtils.getVersion(this) + " - " + subject
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mobile-app.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        // Four leading newlines leave room for the user's text above the device details.
        val message = "\n\n\n\n" + getInfos()
        intent.putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(intent, "Send mail..."))
    }

    private fun getInfos(): String {
        // When getNetworkInfo returns null, the safe call makes the network line read "Network:
        // null".
        return "Device: " + AppUtils.deviceName + "\n" +
                "Version Android: " + Build.VERSION.RELEASE + "\n" +
                "Network: " + AppUtils.getNetworkInfo(this)?.typeName + "\n" +
                "Language: " + Locale.getDefault().displayLanguage + "\n"
    }

    companion object {

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ContactUsActivity::class.java))
        }
    }
}
