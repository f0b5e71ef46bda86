/*
 * Shows the rebate rate rows in the list of the shared me_layout_list layout; the data is fetched
 * each time the view is built.
 */
package com.ld.sport.ui.me.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.ui.base.BaseFragment
import com.ld.sport.ui.me.subscribeData

/** Invite pager page 4: the agent rebate rate rows from the backend. */
class RebateRateFragment : BaseFragment() {
    /**
     * The adapter is kept as a field, so it outlives view teardown and is simply reattached in
     * onViewCreated.
     */
    private val adapter = RebateRateListItemAdapter(R.layout.item_rebate_rate)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.me_layout_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.me_rv).adapter = adapter
        // Each answer replaces the whole row set; a failed query leaves the previous rows in place
        // and is reported by RxErrorHandler.
        TicketControllerLoader.getInstance().queryRebateRate().subscribeData(activity) { adapter.setNewInstance(it.toMutableList()) }
    }
}
