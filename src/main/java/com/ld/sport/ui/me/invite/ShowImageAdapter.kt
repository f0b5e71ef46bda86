/*
 * Shows a grid of picked images plus an add tile, chosen by each item's type. Taps on the image
 * and on its delete icon go to the child click listener.
 */
package com.ld.sport.ui.me.invite

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.ImageBean

class ShowImageAdapter: BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_show_image) {
    init {
        addChildClickViewIds(
            R.id.iv,
            R.id.delete_img
        )
    }


    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        // Type 1 marks the add tile. It shows the plus drawable and the counter and hides the
        // delete icon, while every other item loads its sourceUrl through Glide.
        if (item.type == 1) {
            holder.setGone(R.id.tv, false)
            holder.setGone(R.id.delete_img, true)
            holder.setImageResource(
                R.id.iv,
                R.drawable.msg_plus
            )
            // The counter subtracts one for the add tile itself. For example, two images plus the
            // tile give data.size 3, so it shows "2/3".
            holder.setText(R.id.tv, "${data.size - 1}/3")
        } else {
            holder.setGone(R.id.tv, true)
            holder.setGone(R.id.delete_img, false)
            Glide.with(context)
                .load(item.sourceUrl)
                .centerCrop()
                .into(holder.getView(R.id.iv) as ImageView)
        }
    }
}
