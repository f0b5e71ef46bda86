/*
 * Binds each HighBonusBean to an item_high_bonus row, showing its deposit amount and gift amount
 * as raw strings. Rows alternate between two background colours, with even layout positions taking
 * the first one.
 */
package com.ld.sport.ui.preferential.promotions

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.HighBonusBean

class HighBonusPromotionsAdapter :BaseQuickAdapter<HighBonusBean,BaseViewHolder>(R.layout.item_high_bonus) {
    override fun convert(holder: BaseViewHolder, item: HighBonusBean) {
        if (holder.layoutPosition % 2 == 0) {
            holder.setBackgroundColor(com.rzaj.gdyisdh.R.id.ll, context.resources.getColor(R.color.color_f7f7f7_1f1f1f))
        } else {
            holder.setBackgroundColor(com.rzaj.gdyisdh.R.id.ll, context.resources.getColor(R.color.color_ffffff_2c2c2c))
        }
        holder.setText(R.id.tv_low,item.depositAmount)
        holder.setText(com.rzaj.gdyisdh.R.id.tv_top,item.amount)
    }
}
