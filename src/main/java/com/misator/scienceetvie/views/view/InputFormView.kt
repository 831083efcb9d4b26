/*
 * Wraps a Material text input layout and its edit field, both inflated from view_input_form, and
 * configures the hint and input type from XML attributes at construction. The public methods look
 * up the inner field or layout by ID on each call. They forward text, listeners, error, password
 * toggle and enabled state to them. They rely on init having inflated the layout, which every
 * constructor does first.
 */
package com.misator.scienceetvie.views.view

import android.content.Context
import android.content.res.TypedArray
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.misator.scienceetvie.R

/**
 * Custom input view
 */
class InputFormView : LinearLayout {

    /******** PUBLIC ********/

    fun getText(): String {
        // Returns an empty string rather than null when the field is empty, because toString is
        // applied to the field's text.
        return findViewById<TextInputEditText>(R.id.view_input_form_edit).text.toString()
    }

    fun setText(value:String) {
        findViewById<TextInputEditText>(R.id.view_input_form_edit).setText(value)
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        findViewById<TextInputEditText>(R.id.view_input_form_edit).addTextChangedListener(watcher)
    }

    fun setError(sequence: CharSequence?){
        // Passing null clears the error shown under the field.
        findViewById<TextInputLayout>(R.id.view_input_form_layout).error = sequence
    }

    fun setPasswordVisibilityToggleEnabled(enabled: Boolean) {
        findViewById<TextInputLayout>(R.id.view_input_form_layout).isPasswordVisibilityToggleEnabled = enabled
    }

    /**
     * Sets the edit field, its wrapping layout and this container to the same enabled state, so
     * none of them disagrees with the others.
     */
    fun setEnableAll(enabled: Boolean) {
        findViewById<TextInputEditText>(R.id.view_input_form_edit).isEnabled = enabled
        findViewById<TextInputLayout>(R.id.view_input_form_layout).isEnabled = enabled
        this.isEnabled = enabled
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?){
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children just added.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_input_form, this, true)
        if (attrs != null){
            // Indexes into typedArray follow the attribute order declared in the InputFormView
            // styleable, and index 0 is read as the hint. A missing hint yields null, which leaves
            // the layout without one.
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.InputFormView)
            val editText = view.findViewById<TextInputEditText>(R.id.view_input_form_edit)
            val layout = view.findViewById<TextInputLayout>(R.id.view_input_form_layout)
            // Setup textView attributes according to customAttributes in XML
            layout?.hint = typedArray.getText(0)
            // Index 1 is read as the input type. When it is absent the field takes plain text.
            editText?.inputType = typedArray.getInt(
                1,
                InputType.TYPE_CLASS_TEXT)
            // Recycling returns the array to the shared pool, so it must not be read after this.
            typedArray.recycle()
        }
    }
}
