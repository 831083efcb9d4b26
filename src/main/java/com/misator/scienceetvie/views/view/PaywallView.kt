/*
 * Inflates the paywall layout and renders its body string with a bold tail. The bold part starts
 * at a fixed character offset, which differs between tablet and phone, and runs to the end of the
 * text.
 */
package com.misator.scienceetvie.views.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R

/**
 * Paywall view whose body text ends in bold
 */
class PaywallView : LinearLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.view_paywall, this, true)
        // Update text with styles
        view?.findViewById<TextView>(R.id.paywall_body)?.let {
            val body = SpannableStringBuilder(context.getString(R.string.view_paywall_body))
            // Example: on a phone with a 120-character body, characters 79 through 119 are bold,
            // while on a tablet the span begins at 71. The string must be at least this long,
            // since setSpan rejects a start beyond the text length.
            val boldStart = if (!Constant.IS_TABLET) {
                79
            } else {
                71
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE only matters for later edits: text inserted at either edge
            // would not become bold.
            body.setSpan(StyleSpan(Typeface.BOLD), boldStart , body.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = body
        }
    }
}
