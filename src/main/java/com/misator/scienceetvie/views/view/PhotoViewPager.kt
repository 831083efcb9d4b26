/*
 * Makes a ViewPager that catches IllegalArgumentException from the base touch interception. It
 * logs the exception and returns false, so the event is not intercepted and goes on to the child
 * views instead of crashing.
 */
package com.misator.scienceetvie.views.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class PhotoViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            return false
        }
    }
}
