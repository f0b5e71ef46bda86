/*
 * Shows the deposit channel's amount buttons from AmountBean. The amount is formatted with the
 * optional DecimalFormat and removeZero, and the enabled and selected states come straight from
 * the bean.
 */
package com.ld.sport.ui.recharge_withdrawal

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.AmountBean
import com.ld.sport.ui.utils.removeZero
import java.text.DecimalFormat

/** Amount buttons of a deposit channel: `isChecked` selects a button, `isClickable` enables it. */
class OtherReachargeAmountAdapter : BaseQuickAdapter<AmountBean, BaseViewHolder>(R.layout.item_recharge_amount) {
    /**
     * Setting it does not rebind; a null format, or an amount that is not a number, shows
     * item.amount unchanged.
     */
    var showDecimalFormat: DecimalFormat? = null

    override fun convert(holder: BaseViewHolder, item: AmountBean) {
        holder.setText(
            R.id.tv_recharge_amount,
            item.amount.toDoubleOrNull()?.let { showDecimalFormat?.format(it)?.removeZero() } ?: item.amount
        )
        holder.itemView.isEnabled = item.isClickable
        holder.itemView.isSelected = item.isChecked
    }
}
