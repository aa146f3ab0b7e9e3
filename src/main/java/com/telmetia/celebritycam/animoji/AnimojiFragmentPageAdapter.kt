/*
 * Supplies one AnimojiFragment per category id for a view pager, with the page count equal to the
 * list size.
 */
package com.telmetia.celebritycam.animoji

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class AnimojiFragmentPageAdapter(
    fragmentManager: FragmentManager,
    private val categoryIds: List<String>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        // The page position doubles as the fragment's type, so only the first page gets type 0 and
        // posts avatar effects.
        return AnimojiFragment(categoryIds[position], position)
    }

    override fun getCount() = categoryIds.size
}
