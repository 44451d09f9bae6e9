/*
 * Keeps a pager's fragments in a list, next to a map from each position to an id taken from a
 * counter that only grows. The pager asks getItemId and containsItem whether the fragment at a
 * position is still the same one, and createFragment hands back the stored instance.
 */
package it.taldalor.edicola.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ContentFragmentAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
    private val fragments = mutableListOf<Fragment>()
    private var NEXT_ID: Long = 0
    private val ids: MutableMap<Int, Long> = mutableMapOf()

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long {
        ids[position]?.let {
            return it
        }
        return position.toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return ids.values.contains(itemId)
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        ids[fragments.size - 1] = NEXT_ID++
    }

    // a new id makes the pager recreate the fragment at this position
    fun replaceFragmentAt(position: Int,newFragment: Fragment) {
        fragments[position] = newFragment
        // Adding three fragments gives ids 0, 1 and 2; replacing position 1 then gives ids 0, 3
        // and 2, so containsItem(1) becomes false.
        ids[position] = NEXT_ID++
        notifyItemChanged(position)
    }

    fun getItemAt(position: Int): Fragment? {
        return fragments.getOrNull(position)
    }
}
