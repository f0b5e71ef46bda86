/*
 * Shows each HighBonusBean as an item_high_bonus_amount row. The row's single text view holds the
 * bean's deposit amount exactly as received, without removeZero trimming.
 */
package com.ld.sport.ui.preferential.promotions

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.HighBonusBean

class HighBonusAmountAdapter :BaseQuickAdapter<HighBonusBean,BaseViewHolder>(R.layout.item_high_bonus_amount) {
    override fun convert(holder: BaseViewHolder, item: HighBonusBean) {
        holder.setText(com.rzaj.gdyisdh.R.id.tv,item.depositAmount)
    }

}
