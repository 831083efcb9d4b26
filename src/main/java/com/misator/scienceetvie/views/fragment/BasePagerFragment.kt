/*
 * Tracks whether this fragment is shown to the user, and calls onFragmentShown and onFragmentHide
 * once per change. isFragmentVisible is the guard that absorbs repeated signals. The lifecycle
 * callbacks (onResume, onPause) and the pager callbacks (setUserVisibleHint, onHiddenChanged) all
 * feed notifyOnFragmentVisible and notifyOnFragmentInvisible. switchType decides which callbacks
 * count. It returns VIEW_PAGER here, so a page counts as visible only when it is resumed, its hint
 * is true and its ancestors are visible.
 */
package com.misator.scienceetvie.views.fragment

abstract class BasePagerFragment : BaseFragment() {
    enum class SwitchType {
        ATTACH_DETACH, SHOW_HIDE, VIEW_PAGER
    }

    /**
     * True from a call to onFragmentShown until the next call to onFragmentHide, so neither hook
     * fires twice in a row.
     */
    private var isFragmentVisible = false

    open fun onBackPressed(): Boolean {
        return false
    }

    protected open fun onFragmentShown() {

    }

    protected open fun onFragmentHide() {

    }

    override fun onResume() {
        super.onResume()

        val type = switchType
        when {
            type === SwitchType.ATTACH_DETACH -> notifyOnFragmentVisible()
            type === SwitchType.SHOW_HIDE -> {
                if (!isHidden) {
                    notifyOnFragmentVisible()
                }
            }
            type === SwitchType.VIEW_PAGER -> {
                // A resumed page that is not the current pager page, or that sits under a hidden
                // parent, stays invisible until setUserVisibleHint(true) arrives.
                if (userVisibleHint && isParentFragmentVisible) {
                    notifyOnFragmentVisible()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        notifyOnFragmentInvisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (switchType === SwitchType.VIEW_PAGER) {
            if (isVisibleToUser) {
                if (isResumed) {
                    notifyOnFragmentVisible()
                }
            } else {
                notifyOnFragmentInvisible()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (switchType === SwitchType.SHOW_HIDE) {
            if (hidden) {
                notifyOnFragmentInvisible()
            } else if (isResumed) {
                notifyOnFragmentVisible()
            }
        }
    }

    private val isParentFragmentVisible: Boolean
        get() {
            // The return inside apply leaves the getter. A BasePagerFragment parent defers to its
            // own parent check, any other parent answers with its isVisible, and no parent gives
            // true.
            parentFragment?.apply {
                return (this as? BasePagerFragment)?.isParentFragmentVisible
                    ?: isVisible
            }
            return true
        }

    fun notifyOnFragmentVisible() {
        if (!isFragmentVisible) {
            onFragmentShown()
            isFragmentVisible = true
        }
    }

    fun notifyOnFragmentInvisible() {
        if (isFragmentVisible) {
            onFragmentHide()
            isFragmentVisible = false
        }
    }

    val switchType: SwitchType
        get() = SwitchType.VIEW_PAGER
}
