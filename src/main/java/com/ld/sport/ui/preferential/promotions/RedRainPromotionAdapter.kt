/*
 * Binds one red-rain reward row per item, alternating two background colours by even or odd layout
 * position. The start time, reward amount and required bet fill three text views. Both amounts
 * pass through removeZero, and the bet gets the need_rebate prefix.
 */
package com.ld.sport.ui.preferential.promotions

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.RedRainPromotionBean
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.removeZero

class RedRainPromotionAdapter() : BaseQuickAdapter<RedRainPromotionBean.ListDTO, BaseViewHolder>(R.layout.item_help_act_level, null) {
    override fun convert(helper: BaseViewHolder, item: RedRainPromotionBean.ListDTO) {
        if (helper.layoutPosition % 2 == 0) {
            helper.setBackgroundColor(com.rzaj.gdyisdh.R.id.ll, context.resources.getColor(R.color.color_f7f7f7_1f1f1f))
        } else
            helper.setBackgroundColor(com.rzaj.gdyisdh.R.id.ll, context.resources.getColor(R.color.color_ffffff_2c2c2c))
        helper.setText(R.id.tv_level, item.startTime)
        helper.setText(R.id.tv_rescue_proportion, item.redAmount.removeZero())
        helper.setText(R.id.tv_top_rescue_amount, LanguageManager.getString(R.string.need_rebate) + item.betAmount.removeZero())

    }
}
