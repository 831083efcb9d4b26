package com.misator.scienceetvie.views.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.misator.scienceetvie.objects.Photo
import com.misator.scienceetvie.views.fragment.GalleryFragment

/**
 * Takes the caller's photo list as is; updateList later replaces it with a new list.
 */
class GalleryPagerAdapter(fragmentManager: FragmentManager,
                          private var listPhoto: List<Photo>): FragmentStatePagerAdapter(fragmentManager) {

    private val mRegisteredFragments = SparseArray<Fragment>()

    override fun getItem(pos: Int): Fragment {

        return when {
            // Out-of-range positions get an empty Fragment instead of an index exception.
            pos < 0 || pos >= listPhoto.size -> Fragment()
            else -> GalleryFragment.startFragment(listPhoto[pos])
        }
    }

    override fun getCount() = listPhoto.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // Tracks the live fragment per position; destroyItem removes the entry again.
        mRegisteredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        mRegisteredFragments.remove(position)
        super.destroyItem(container, position, any)
    }

    /**
     * A page is kept only while its photo is still at the index it was made for: the state adapter
     * keeps its pages by index and cannot move one. Anything else gets POSITION_NONE and is
     * recreated after updateList.
     */
    override fun getItemPosition(any: Any): Int {
        return when {
            any is GalleryFragment -> {
                any.photo?.let {
                    val index = listPhoto.indexOf(it)
                    if(index != -1 && mRegisteredFragments.get(index) === any) index else POSITION_NONE
                } ?: POSITION_NONE
            }
            else -> POSITION_NONE
        }
    }

    fun updateList(newList: List<Photo>) {

        // update list
        listPhoto = newList

        // update view
        notifyDataSetChanged()
    }

}
