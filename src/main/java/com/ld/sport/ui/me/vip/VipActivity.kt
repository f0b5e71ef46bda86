/*
 * Uses MeListActivity's layout for two independent queries: the rule list fills recyclerView, and
 * the level pages fill the me_vp pager, which this screen makes visible. Either answer may arrive
 * first.
 */
package com.ld.sport.ui.me.vip

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.ui.me.MeListActivity
import com.ld.sport.ui.me.subscribeData

/** VIP: one [VipLevelFragment] page per level (opened at the member's level) and the VIP rules. */
class VipActivity : MeListActivity(R.string.me_vip) {
    private val ruleAdapter = VIPDetailsTermsRuleAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // No fragment or pager state is restored: a restored VipLevelFragment would have no level.
        super.onCreate(null)
        recyclerView.adapter = ruleAdapter
        val pager = findViewById<ViewPager2>(R.id.me_vp)
        pager.visibility = View.VISIBLE
        // The pager keeps no saved state of its own either, which matches the null passed to
        // super.onCreate.
        pager.isSaveEnabled = false
        TicketControllerLoader.getInstance().queryVip().subscribeData(this) { vip ->
            val levels = vip.list
            // The adapter is built only once the levels arrive; until then the pager stays empty.
            pager.adapter = object : FragmentStateAdapter(this) {
                // A null weekDate or monthDate becomes an empty string before it is handed to the
                // page.
                override fun createFragment(position: Int): Fragment = VipLevelFragment(levels[position], vip.weekDate ?: "", vip.monthDate ?: "")
                override fun getItemCount() = levels.size
            }
            // indexOfFirst returns -1 when the member's level is not in the list, and
            // coerceAtLeast turns that into page 0. With levels 0, 1, 2 and vipLevel 2 the pager
            // opens on page 2, with no animation.
            pager.setCurrentItem(levels.indexOfFirst { it.vipLevel == vip.vipLevel }.coerceAtLeast(0), false)
        }
        // The rules load separately from the levels, so a failure in one query does not stop the
        // other.
        TicketControllerLoader.getInstance().queryVipRule().subscribeData(this) { ruleAdapter.setNewInstance(it.toMutableList()) }
    }
}
