/*
 * Base for the app's fragments. onCreateView runs preInit, inflates getLayoutId() without
 * attaching to the container, passes the view to init, then runs postInit; the hooks are empty by
 * default.
 */
package com.misator.scienceetvie.views.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.misator.scienceetvie.views.activities.BaseActivity

abstract class BaseFragment : Fragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        preInit()
        val rootView = inflater.inflate(getLayoutId(), container, false)
        if (rootView != null)
            init(rootView)
        postInit()
        return rootView
    }

    protected open fun preInit(){

    }

    abstract protected fun getLayoutId(): Int

    protected open fun init(rootView: View){

    }

    protected open fun postInit(){

    }

    /**
     * Returns null when the fragment is detached or its host is not a BaseActivity.
     */
    fun parentBaseActivity() : BaseActivity?{
        return activity as? BaseActivity
    }
}
