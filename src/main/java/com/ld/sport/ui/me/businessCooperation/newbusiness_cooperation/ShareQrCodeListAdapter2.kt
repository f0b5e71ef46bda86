/*
 * Binds a ShareQrCodeBean to a row with a name and an icon; ShareQrCodeListAdapter calls this
 * convert and then adds the selection styling on top.
 */
package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.ShareQrCodeBean

/** Share action row: the entry's name and its icon (a drawable resId, else the imgUrl). */
open class ShareQrCodeListAdapter2(layoutResId: Int) : BaseQuickAdapter<ShareQrCodeBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ShareQrCodeBean) {
        holder.setText(R.id.tv_share_name, item.name)
        val icon = holder.getView<ImageView>(R.id.iv_share_icon)
        // A resId of 0 means there is no local drawable, so Glide loads imgUrl instead; each bind
        // sets the icon again, which overwrites whatever a recycled row showed before.
        if (item.resId != 0) icon.setImageResource(item.resId) else Glide.with(context).load(item.imgUrl).into(icon)
    }
}
