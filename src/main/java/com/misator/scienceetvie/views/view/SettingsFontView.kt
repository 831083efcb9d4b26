/*
 * Shows one selectable font-size option whose text size and checked look come from XML attributes.
 * Tapping the view toggles the checked state through setIsChecked, which swaps the background and
 * text color. It then notifies the listener with the new state. Calling setIsChecked directly
 * updates the look but does not notify the listener.
 */
package com.misator.scienceetvie.views.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.misator.scienceetvie.App
import com.misator.scienceetvie.R

/**
 * Custom settings view for a font size option that can be checked
 */
class SettingsFontView : LinearLayout {

    /******** PUBLIC ********/

    enum class FontSize(val id: Int) {
        SMALL(1),
        MEDIUM(2),
        LARGE(3);

        companion object {
            /**
             * Maps ids to values. fromInt falls back to MEDIUM for any unknown id, such as 0 or 4.
             */
            private val map = values().associateBy(FontSize::id)
            fun fromInt(id: Int) = map[id] ?: MEDIUM
        }
    }

    interface OnCheckedChangeListener {
        fun onChange(view: View, isChecked: Boolean)
    }

    /**
     * Readable from outside but changed only through setIsChecked, which also updates the visuals
     * to match.
     */
    var mIsChecked: Boolean = false
        private set

    /******** PRIVATE ********/
    private var mFontSize: FontSize = FontSize.MEDIUM
    /**
     * Holds the inflate result, which is this view itself because attachToRoot is true.
     */
    private var mView: View? = null
    private var mListener: OnCheckedChangeListener? = null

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
        mView = LayoutInflater.from(context).inflate(R.layout.view_settings_font, this, true)
        // The click listener covers the whole option. The state changes before the listener runs,
        // so onChange receives the new value.
        mView?.setOnClickListener {
            setIsChecked(!mIsChecked)
            mListener?.onChange(this, mIsChecked)
        }
        // Read font size and selected state from XML attributes
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsFontView)
            // Index 1 is the size id and index 0 the checked flag. A missing size attribute reads
            // as SMALL, not the field's MEDIUM default, and an id outside 1 to 3 becomes MEDIUM.
            mFontSize = FontSize.fromInt(typedArray.getInt(1, FontSize.SMALL.id))
            // Define text size according to FontSize
            defineSize(mFontSize)
            setIsChecked(typedArray.getBoolean(0, false))
            typedArray.recycle()
        }
    }

    private fun defineSize(size: FontSize) {
        val dimenId = when (size) {
            FontSize.SMALL -> R.dimen.view_settings_font_small_size
            FontSize.MEDIUM -> R.dimen.view_settings_font_medium_size
            FontSize.LARGE -> R.dimen.view_settings_font_large_size
        }
        // getDimension already converts to pixels, so the size is set in pixel units to avoid
        // scaling it twice.
        val textSize = resources.getDimension(dimenId)
        mView?.findViewById<TextView>(R.id.view_settings_font_text)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
    }

    /**
     * Unchecked uses the grey border with accent-colored text; checked uses the yellow background
     * with the default text color.
     */
    fun setIsChecked(isChecked: Boolean) {
        var background = R.drawable.border_round_ltgrey_soft
        var colorId = R.color.colorAccent
        mIsChecked = isChecked
        if (mIsChecked) {
            background = R.drawable.bg_round_yellow_soft
            colorId = R.color.textDefaultColor
        }
        mView?.findViewById<FrameLayout>(R.id.view_settings_font)?.setBackgroundResource(background)
        mView?.findViewById<TextView>(R.id.view_settings_font_text)?.setTextColor(App.instance.getColorCompat(colorId))
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        mListener = listener
    }
}
