/*
 * Shows the bank transfer quick amounts from plain strings. Each amount is formatted with the
 * optional DecimalFormat and removeZero, enabled only inside the inclusive limits, and selected
 * when it equals the chosen string.
 */
package com.ld.sport.ui.recharge_withdrawal

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.ui.utils.removeZero
import java.text.DecimalFormat

/**
 * Quick amounts of the bank transfer page. Amounts outside the deposit limits are disabled, the
 * chosen one is selected.
 */
class BankReachargeAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_recharge_amount) {
    private var format: DecimalFormat? = null
    private var selected: String? = null
    private var minLimit = 0.0
    /**
     * With these defaults every numeric amount of zero or more is enabled until limits are set.
     */
    private var maxLimit = Double.MAX_VALUE

    fun setShowDecimalFormat(showDecimalFormat: DecimalFormat) {
        format = showDecimalFormat
        notifyDataSetChanged()
    }

    fun setSelect(amount: String) {
        // Does not call notifyDataSetChanged, so the highlight moves only on the next rebind.
        selected = amount
    }

    fun setMinLimitAmount(minLimitAmount: Double) {
        minLimit = minLimitAmount
        notifyDataSetChanged()
    }

    fun setMaxLimitAmount(maxLimitAmount: Double) {
        maxLimit = maxLimitAmount
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val amount = item.toDoubleOrNull()
        // A non-numeric item, or a null format, shows the raw string.
        holder.setText(R.id.tv_recharge_amount, amount?.let { format?.format(it)?.removeZero() } ?: item)
        // Non-numeric items are always disabled, and the bounds are inclusive. For example, with
        // min 100 and max 5000, "100" and "5000" are enabled and "50" is not.
        holder.itemView.isEnabled = amount != null && amount >= minLimit && amount <= maxLimit
        // Compares raw strings, so "100" does not match "100.00".
        holder.itemView.isSelected = item == selected
    }
}
