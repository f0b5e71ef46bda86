/*
 * Binds each deposit channel to item_recharge_passageway: showName (or bankName when that is
 * null), its icon loaded with Glide, and a selected state.
 */
package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.ThreeDepositBean

/** Channel grid of a deposit type (icon + name); the channel in [selest] is highlighted. */
class IconOtherPassagewayReachargeAdapter :
    BaseQuickAdapter<ThreeDepositBean, BaseViewHolder>(R.layout.item_recharge_passageway) {
    /**
     * Setting it does not rebind; callers must notify the adapter to move the highlight.
     */
    var selest: ThreeDepositBean? = null

    override fun convert(holder: BaseViewHolder, item: ThreeDepositBean) {
        holder.setText(R.id.tv_passageway_name, item.showName ?: item.bankName)
        // Loading into the recycled ImageView replaces the request made for its previous row.
        Glide.with(context).load(item.icon).into(holder.getView<ImageView>(R.id.iv_passageway_icon))
        holder.itemView.isSelected = item == selest
    }
}
