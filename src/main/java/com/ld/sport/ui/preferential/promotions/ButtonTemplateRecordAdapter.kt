/*
 * Binds each ButtonTemplatebean.ListDTO to item_promo_button_template_record, copying its time,
 * amount and remark strings unchanged.
 */
package com.ld.sport.ui.preferential.promotions

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.ButtonTemplatebean

/**
 * One row per button-template record: time, amount and remark.
 */
class ButtonTemplateRecordAdapter : BaseQuickAdapter<ButtonTemplatebean.ListDTO, BaseViewHolder>(R.layout.item_promo_button_template_record) {
    override fun convert(holder: BaseViewHolder, item: ButtonTemplatebean.ListDTO) {
        holder.setText(R.id.tv_promo_record_time, item.time)
        // The amount is shown as received, with no number formatting.
        holder.setText(R.id.tv_promo_record_amount, item.amount)
        holder.setText(R.id.tv_promo_record_remark, item.remark)
    }
}
