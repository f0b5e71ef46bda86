/*
 * Binds each VIP activity rule to one list row, showing its title and text plus a 1-based ordinal
 * worked out from the item's place in the adapter's data list.
 */
package com.ld.sport.ui.me.vip

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.VipActivityRuleBean

class VIPDetailsTermsRuleAdapter : BaseQuickAdapter<VipActivityRuleBean, BaseViewHolder>(R.layout.item_vip_details_terms_rule) {
    override fun convert(holder: BaseViewHolder, item: VipActivityRuleBean) {
        holder.setText(com.rzaj.gdyisdh.R.id.tv_title, item.itemTitle)
        holder.setText(com.rzaj.gdyisdh.R.id.tv_content, item.itemText)
        holder.setText(R.id.tv_position, "${getItemPosition(item) +1}")
    }
}
