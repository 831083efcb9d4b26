/*
 * Base for the app's activities: onCreate either restarts the whole app or runs a fixed setup
 * sequence that ends in the subclass's preInit hook, the layout and the init hook. A timestamp
 * written in onSaveInstanceState decides between the two paths when the activity is recreated.
 * Lifecycle callbacks also forward to the Batch SDK, and Glide drops its memory cache on low
 * memory. The remaining helpers style toolbars, toggle the soft keyboard and swap button colors or
 * backgrounds by enabled state.
 */
package com.misator.scienceetvie.views.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.batch.android.Batch
import com.bumptech.glide.Glide
import com.misator.scienceetvie.App
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {


    protected abstract fun getLayoutId(): Int

    private val ON_SAVE_TIME = "on_save_time"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When restart is chosen, setContentView, preInit and init are all skipped, so no subclass
        // setup runs on that path.
        if (savedInstanceState != null && shouldRestart(savedInstanceState)) {
            App.getInstance().restartApp()
        } else {
            lockScreen(this)
            App.getInstance().initScreen()
            // preInit runs before the layout is inflated and init after it, so only init can look
            // up views.
            preInit()
            setContentView(getLayoutId())
            init(savedInstanceState)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // shouldRestart reads this save time back when the activity is recreated from this bundle.
        outState.putLong(ON_SAVE_TIME, System.currentTimeMillis())
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun onDestroy() {
        Batch.onDestroy(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        Batch.onStart(this)
    }
    override fun onNewIntent(intent: Intent) {
        Batch.onNewIntent(this, intent)
        super.onNewIntent(intent)
    }

    override fun onStop() {
        Batch.onStop(this)
        super.onStop()
    }

    protected open fun init(savedInstanceState: Bundle?) {}

    protected open fun preInit() {}

    private fun shouldRestart(savedInstanceState: Bundle): Boolean {
        // The app is restarted when the activity is recreated more than two seconds after its state was saved

        val onSaveTime = savedInstanceState.getLong(ON_SAVE_TIME, 0)
        val restartDelay: Long = 2000
        // Example: saved at 10000 ms and recreated at 13500 ms gives 3500 > 2000, so the app
        // restarts; recreated at 11500 ms gives 1500, so normal setup runs. A bundle without the
        // key reads 0, which makes the difference huge and always restarts.
        return System.currentTimeMillis() - onSaveTime > restartDelay
    }


    /**
     * The title is uppercased with the default locale and given the Montserrat font over its whole
     * length. The toolbar then becomes the support action bar with an up button.
     */
    fun setToolBar(toolbar: Toolbar, resTextId: Int) {
        val s = getString(resTextId)
        val styledTitle: Spannable =
            SpannableString(s.uppercase(Locale.getDefault()))

        styledTitle.setSpan(
            CalligraphyTypefaceSpan(
                TypefaceUtils.load(
                    assets,
                    "fonts/Montserrat-Regular.ttf"
                )
            ), 0, styledTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        toolbar.title = styledTitle
        toolbar.setTitleTextColor(App.getInstance().getColorCompat(R.color.colorAccent))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Tinting runs last and reaches only the ImageButtons that are toolbar children at this
        // moment.
        setToolbarColor(toolbar, R.color.colorAccent)
    }

    protected fun setToolbarColor(toolbar: Toolbar, colorId: Int) {
        val color = App.getInstance().getColorCompat(colorId)
        // SRC_ATOP paints the color over the icon's opaque pixels and keeps its transparency, so
        // the icon's shape stays.
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        // Only direct children are checked, and any child that is not an ImageButton keeps its
        // colors.
        for (j in 0 until toolbar.childCount) {
            val v = toolbar.getChildAt(j)

            // Changing the color of back button (or open drawer button).
            if (v is ImageButton) {
                //Action Bar back button
                v.colorFilter = colorFilter
            }
        }
    }

    /**
     * Tablets follow the sensor between both landscape directions, and other devices are fixed to
     * portrait.
     */
    fun lockScreen(context: Activity) {
        if (Constant.IS_TABLET)
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun openKeyboard(view: View) {
        val m = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggling shows the keyboard when it is hidden and hides it when it is shown.
        m.toggleSoftInputFromWindow(view.windowToken, 0, 0)
    }

    fun closeKeyboard(view: View) {
        val m = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        m.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * colorEnable and colorDisable are color resource ids. From API 23 they resolve through
     * Context.getColor, and below that through Resources.getColor.
     */
    protected fun setEnableTextButton(
        button: Button,
        enabled: Boolean,
        colorEnable: Int,
        colorDisable: Int
    ) {
        button.isEnabled = enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextColor(
                if (enabled) getColor(
                    colorEnable
                ) else getColor(colorDisable)
            )
        } else {
            button.setTextColor(
                if (enabled) resources.getColor(colorEnable) else resources.getColor(
                    colorDisable
                )
            )
        }
    }

    /**
     * This follows the same pattern with drawable resource ids: the button's background becomes
     * the drawable for its enabled state.
     */
    protected fun setEnableImageButton(
        button: Button,
        enabled: Boolean,
        drawableEnable: Int,
        drawableDisable: Int
    ) {
        button.isEnabled = enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.background = if (enabled) getDrawable(drawableEnable) else getDrawable(
                drawableDisable
            )
        } else {
            button.background = if (enabled) resources.getDrawable(drawableEnable) else resources.getDrawable(
                drawableDisable
            )
        }
    }
}
