/*
 * Binds each TaskRecordBean in the receive-record list to a coin icon, a remark, a signed amount
 * and its creation time.
 */
package com.ld.sport.ui.preferential

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.Beans

class PreferentialReceiveRecordAdapter :
    BaseQuickAdapter<Beans.TaskRecordBean, BaseViewHolder>(R.layout.item_preferential_receive_record) {

    override fun convert(holder: BaseViewHolder, item: Beans.TaskRecordBean) {
        // The icon is looked up by the upper-cased currency type, so lower- and mixed-case codes
        // reach the same entry; the app icon is the placeholder while loading.
        Glide.with(context)
            .load(Constants.coinIcon[item.currencyType.toUpperCase()])
            .placeholder(R.drawable.ledong_icon)
            .into(holder.getView<ImageView>(com.rzaj.gdyisdh.R.id.iv_coin))

        val numberFormat = Constants.getShowDecimalFormat(Constants.getToFixed())
        holder.setText(com.rzaj.gdyisdh.R.id.tv_content, item.remark)
        // Every amount gets a leading plus sign, since each record is a received credit.
        holder.setText(com.rzaj.gdyisdh.R.id.tv_amount, "+" + numberFormat.format(item.amount.toDouble()))
        holder.setText(com.rzaj.gdyisdh.R.id.tv_time, item.createTime)
    }
}
