/*
 * Supplies one video page fragment per list entry to a pager, with the count taken from the list.
 */
package com.telmetia.celebritycam.subscription

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.telmetia.celebritycam.model.Subscribe

class SubscribeFragmentPageAdapter(
    fragmentManager: FragmentManager,
    private val subscribes: List<Subscribe>
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position.
     */
    override fun getItem(position: Int): Fragment {
        return SubscribeFragment(subscribes[position])
    }

    override fun getCount(): Int {
        return subscribes.size
    }
}
