/*
 * Inflates a settings row and, from XML attributes, sets its title text and size and chooses
 * between two looks. A header row loses its foreground, gets a larger top margin on its line view
 * and a faded, all-caps, spaced title. Any other row is made enabled, clickable and focusable.
 * Rows built without attributes keep the layout's defaults.
 */
package com.misator.scienceetvie.views.view

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.misator.scienceetvie.R

/**
 * Custom settings text view, clickable or styled as a header
 */
class SettingsTextView : LinearLayout {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so view is this row itself and the header or clickable settings
        // below apply to it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_settings_text, this, true)
        // Get if text is for header or not
        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsTextView)
            // Setup textView attributes according to customAttributes in XML
            view.findViewById<TextView>(R.id.view_settings_text_title)?.let {
                // Styleable indexes are 0 for text size, 1 for title text and 2 for the header
                // flag. A missing size falls back to view_settings_default_size, and getDimension
                // returns pixels, hence COMPLEX_UNIT_PX.
                it.text = typedArray.getText(1)
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    typedArray.getDimension(0, resources.getDimension(R.dimen.view_settings_default_size)))
            }
            if (typedArray.getBoolean(2, false)){
                // Change headerStyle if this param is true (Header title)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // View.foreground is only available from API 23, so older devices keep theirs.
                    view.foreground = null
                }
                view.findViewById<View>(R.id.view_settings_text_line)?.apply {
                    // The margin is changed in place on the existing params. If they are not
                    // margin params, the cast yields null and nothing changes.
                    val params = layoutParams as? ViewGroup.MarginLayoutParams
                    params?.topMargin = resources.getDimension(R.dimen.view_settings_margin_header).toInt()
                }
                view.findViewById<TextView>(R.id.view_settings_text_title)?.let {
                    it.alpha = .5f
                    it.isAllCaps = true
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // letterSpacing exists only from API 21, so older devices show the caps
                        // without extra spacing.
                        it.letterSpacing = 0.16f
                    }
                }
            } else {
                view.isEnabled = true
                view.isClickable = true
                view.isFocusable = true
            }
            // Recycle array
            typedArray.recycle()
        }
    }
}
