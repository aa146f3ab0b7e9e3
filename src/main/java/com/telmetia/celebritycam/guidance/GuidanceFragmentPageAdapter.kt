/*
 * Supplies the pager with one GuidanceFragment per Guidance in the list, passing its index; the
 * page count is the list size.
 */
package com.telmetia.celebritycam.guidance

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GuidanceFragmentPageAdapter(fragmentManager: FragmentManager, private val guidances: List<Guidance>)

    : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {

        // Throws for a position outside the list.
        return GuidanceFragment(guidances[position], position)
    }

    override fun getCount(): Int {

        return guidances.size
    }
}
