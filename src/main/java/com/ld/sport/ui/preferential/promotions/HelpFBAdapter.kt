/*
 * Binds each HelpActBean.MatchListDTO to an item_help_fb row. Rows alternate between two
 * background colours by position, and three text views show the match time, the match name, and
 * the master and guest names joined with " VS ".
 */
package com.ld.sport.ui.preferential.promotions

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.HelpActBean

class HelpFBAdapter :BaseQuickAdapter<HelpActBean.MatchListDTO,BaseViewHolder>(R.layout.item_help_fb) {
    override fun convert(holder: BaseViewHolder, item: HelpActBean.MatchListDTO) {
        // Even layout positions (0, 2, 4…) get the first colour and odd ones get the second, which
        // gives the striped look.
        if (holder.layoutPosition % 2 == 0) {
            holder.setBackgroundColor(com.rzaj.gdyisdh.R.id.ll, context.resources.getColor(R.color.color_f7f7f7_1f1f1f))
        } else {
            holder.setBackgroundColor(com.rzaj.gdyisdh.R.id.ll, context.resources.getColor(R.color.color_ffffff_2c2c2c))
        }
        holder.setText(R.id.tv_level,item.matchTime)
        holder.setText(R.id.tv_rescue_proportion,item.matchName)
        holder.setText(R.id.tv_top_rescue_amount,item.masterName+" VS "+item.guestName)
    }
}
