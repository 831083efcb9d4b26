/*
 * Drives the settings screen that the main drawer shows in place of the rubric list. init wires
 * each row: back selects the rubric tab through the activity's MainViewModel, and the push switch
 * and privacy row hand off to PushManager and DidomiManager. The RGPD and about rows open
 * AboutActivity with HTML held by HtmlManager, and contact opens its form. The three font views
 * act as one choice stored in SharedPreferences, and a screen stat goes out on each resume.
 */
package com.misator.scienceetvie.views.fragment

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders

import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.DidomiManager
import com.misator.scienceetvie.manager.HtmlManager
import com.misator.scienceetvie.manager.PushManager
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.util.AppUtils
import com.misator.scienceetvie.viewmodels.MainViewModel
import com.misator.scienceetvie.views.activities.AboutActivity
import com.misator.scienceetvie.views.activities.ContactUsActivity
import com.misator.scienceetvie.views.view.SettingsFontView

class SettingsFragment : BaseFragment() {

    private lateinit var mViewModel: MainViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    override fun init(rootView: View) {
        super.init(rootView)
        // Scoped to the activity so the tab change reaches MainActivity
        mViewModel = activity?.let { ViewModelProviders.of(it).get(MainViewModel::class.java) }
                ?: ViewModelProviders.of(this).get(MainViewModel::class.java)

        // If the fragment had no activity at init, the model is local to it, so this tab change
        // reaches nothing else.
        rootView.findViewById<View>(R.id.fragment_settings_back).setOnClickListener {
            mViewModel.selectTab(MainViewModel.NavigationTab.RUBRIC)
            if (null != activity) {
                // The rubric screen is tagged here because leaving settings shows it again.
                TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_RUBRIC))
            }
        }

        initiateFontSize(rootView)

        rootView.findViewById<SwitchCompat>(R.id.fragment_settings_push).setOnCheckedChangeListener { _, isChecked ->
            PushManager.setPush(isChecked)
        }

        rootView.findViewById<View>(R.id.fragment_settings_privacy).setOnClickListener {
            (activity as? AppCompatActivity)?.let {
                DidomiManager.showPreferences(it)
            }
        }

        rootView.findViewById<View>(R.id.fragment_settings_rgpd).setOnClickListener {
            context?.let {
                // Tablets get their own RGPD page; a null page is passed on as an empty string.
                val html = if (Constant.IS_TABLET) HtmlManager.mHtmlRgpdTablet else HtmlManager.mHtmlRgpd
                AboutActivity.startActivity(it, html ?: "", getString(R.string.fragment_settings_rgpd), false)
            }
        }

        rootView.findViewById<View>(R.id.fragment_settings_about).setOnClickListener {
            context?.let {
                AboutActivity.startActivity(it, HtmlManager.mHtmlAbout ?: "", getString(R.string.fragment_settings_about), false)
            }
        }

        rootView.findViewById<View>(R.id.fragment_settings_contact).setOnClickListener {
            context?.let {
                ContactUsActivity.startActivity(it)
            }
        }

        // The app version fills the placeholder of the label's string resource.
        rootView.findViewById<TextView>(R.id.fragment_settings_version).text =
            String.format(getString(R.string.fragment_settings_version), AppUtils.getVersion(rootView.context))
    }

    // The three sizes act as one choice, saved under "fontsize" where the article page reads it
    private fun initiateFontSize(rootView: View) {
        val prefs = rootView.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val fontViews = mapOf(
            SettingsFontView.FontSize.SMALL to rootView.findViewById<SettingsFontView>(R.id.fragment_settings_font_small),
            SettingsFontView.FontSize.MEDIUM to rootView.findViewById<SettingsFontView>(R.id.fragment_settings_font_medium),
            SettingsFontView.FontSize.LARGE to rootView.findViewById<SettingsFontView>(R.id.fragment_settings_font_large))
        // With nothing saved yet, the preference reads as MEDIUM's id.
        val saved = SettingsFontView.FontSize.fromInt(prefs.getInt("fontsize", SettingsFontView.FontSize.MEDIUM.id))

        // Only the saved size starts checked.
        fontViews.forEach { (size, fontView) ->
            fontView.setIsChecked(size == saved)
            fontView.setOnCheckedChangeListener(object : SettingsFontView.OnCheckedChangeListener {
                override fun onChange(view: View, isChecked: Boolean) {
                    // Any change, even on the view already checked, checks just the tapped size.
                    // Tapping LARGE sets SMALL and MEDIUM off and LARGE on, so exactly one size
                    // stays checked afterwards.
                    fontViews.forEach { (other, otherView) -> otherView.setIsChecked(other == size) }
                    // apply writes in the background; the value is read back here at the next
                    // init.
                    prefs.edit().putInt("fontsize", size.id).apply()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, but only while the fragment is attached.
        if (null != activity) {
            TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_SETTINGS))
        }
    }
}
