/*
 * Supplies one page fragment per article to a ViewPager, choosing the phone or tablet fragment
 * class from Constant.IS_TABLET. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page
 * reach the resumed state. instantiateItem and destroyItem keep mRegisteredFragments in step with
 * the pages that exist, so getRegisteredFragment returns a live page or null. getItemPosition
 * answers POSITION_NONE, so after updateList every existing page is dropped and rebuilt.
 */
package com.misator.scienceetvie.views.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.objects.Article
import com.misator.scienceetvie.views.fragment.ArticleFragment
import com.misator.scienceetvie.views.fragment.ArticleTabletFragment

class ArticlePagerAdapter(
    fragmentManager: FragmentManager, private var listArticle: List<Article>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Keyed by page position; holds a page only between instantiateItem and destroyItem.
     */
    private val mRegisteredFragments = SparseArray<Fragment>()

    override fun getItem(pos: Int): Fragment {
        return if (pos in 0 until listArticle.size) {
            if (!Constant.IS_TABLET) {
                ArticleFragment.startFragment(listArticle[pos])
            } else {
                ArticleTabletFragment.startFragment(listArticle[pos])
            }
        } else {
            // An out-of-range position yields a blank Fragment instead of throwing.
            Fragment()
        }
    }

    override fun getItemPosition(any: Any): Int {
        return POSITION_NONE
    }

    override fun getCount(): Int {
        return listArticle.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        mRegisteredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        mRegisteredFragments.remove(position)
        super.destroyItem(container, position, any)
    }

    fun updateList(newList: List<Article>) {
        listArticle = newList
        notifyDataSetChanged()
    }

    fun getRegisteredFragment(position: Int) = mRegisteredFragments.get(position)
}
