package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.http.bean.ShareQrCodeBean

/** Share game row: like [ShareQrCodeListAdapter2], with the checked game selected and the others faded. */
class ShareQrCodeListAdapter(layoutResId: Int) : ShareQrCodeListAdapter2(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ShareQrCodeBean) {
        super.convert(holder, item)
        holder.itemView.isSelected = item.checked
        holder.itemView.alpha = if (item.checked) 1f else 0.5f
    }
}
