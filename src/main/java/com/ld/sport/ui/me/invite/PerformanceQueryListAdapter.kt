/*
 * Binds each performance-query row by writing the bean's name and its team, child and agent
 * amounts into text views. The amounts go through the decimal format that Constants builds from
 * its to-fixed setting. Rows alternate between two background colours by position, and two icons
 * in each row are registered as child click targets.
 */
package com.ld.sport.ui.me.invite

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.PerformanceQueryBean

/**
 * @explain   业绩查询列表adapter
 */
class PerformanceQueryListAdapter(layoutResId: Int) :
    BaseQuickAdapter<PerformanceQueryBean, BaseViewHolder>(layoutResId) {

    /**
     * Registering these ids makes BaseQuickAdapter send taps on the direct and agent performance
     * icons to the item-child click listener, not to the plain item click.
     */
    init {
        addChildClickViewIds(R.id.iv_direct_performance)
        addChildClickViewIds(R.id.iv_agent_performance)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun convert(helper: BaseViewHolder, item: PerformanceQueryBean) {
        val tv_name = helper.getView<TextView>(R.id.tv_name)
        val tv_total_count = helper.getView<TextView>(R.id.tv_total_count)
        val tv_self_support_count = helper.getView<TextView>(R.id.tv_self_support_count)
        val tv_agency_count = helper.getView<TextView>(R.id.tv_agency_count)
        // The format is fetched again on every bind, so a change to the to-fixed setting appears
        // in rows bound afterwards.
        val decimalFormat = Constants.getShowDecimalFormat(Constants.getToFixed())
        tv_name.text=item.showName
        tv_total_count.text= decimalFormat.format(item.teamAmount.toDouble())
        tv_self_support_count.text=decimalFormat.format(item.childAmount.toDouble())
        tv_agency_count.text= decimalFormat.format(item.agentAmount.toDouble())
        // The even/odd test on layoutPosition stripes the list: positions 0, 2, 4 get
        // color_ffffff_000000 and positions 1, 3, 5 get color_ebebeb.
        if (helper.layoutPosition % 2 == 0) {
            helper.setBackgroundColor(
                R.id.ll,
                context.resources.getColor(R.color.color_ffffff_000000)
            )
        } else {
            helper.setBackgroundColor(
                R.id.ll,
                context.resources.getColor(R.color.color_ebebeb)
            )
        }
    }

}
