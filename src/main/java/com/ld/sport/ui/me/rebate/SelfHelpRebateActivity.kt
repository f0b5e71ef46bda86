package com.ld.sport.ui.me.rebate

import android.os.Bundle
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.eventbus.RefreshBlanceEventMessage
import com.ld.sport.ui.me.MeListActivity
import com.ld.sport.ui.me.subscribeData
import com.ld.sport.ui.preferential.PreferentialRebateAdapter
import org.greenrobot.eventbus.EventBus

/** Self-help rebate: the venues' rebates; a row's claim claims it, then the list and balance refresh. */
class SelfHelpRebateActivity : MeListActivity(R.string.me_self_help_rebate) {
    private val adapter = PreferentialRebateAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            // A row with nothing to claim shows "undone" and claims nothing.
            if (view.id == com.rzaj.gdyisdh.R.id.tv_login && item.rebateAmount.toDouble() > 0.0) {
                TicketControllerLoader.getInstance().receiveRebate(item.venueCode).subscribeData(this) {
                    EventBus.getDefault().post(RefreshBlanceEventMessage())
                    load()
                }
            }
        }
        load()
    }

    private fun load() =
        TicketControllerLoader.getInstance().queryRebateList().subscribeData(this) { adapter.setNewInstance(it.toMutableList()) }
}
