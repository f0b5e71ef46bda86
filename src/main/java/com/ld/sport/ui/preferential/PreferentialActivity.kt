/*
 * Lists promotions, each with a title and a day or night image, and hands a tapped promotion,
 * together with the same day flag, to PromotionsKey for routing.
 */
package com.ld.sport.ui.preferential

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.PromotionBean
import com.ld.sport.ui.me.MeListActivity
import com.ld.sport.ui.me.subscribeData
import com.ld.sport.ui.preferential.promotions.PromotionsKey

/** Promotions list from the backend; a tap routes the promotion through [PromotionsKey]. */
class PreferentialActivity : MeListActivity(R.string.preferential) {
    private val adapter = object : BaseQuickAdapter<PromotionBean, BaseViewHolder>(R.layout.me_item_row) {
        override fun convert(holder: BaseViewHolder, item: PromotionBean) {
            // setGone with false makes the image view visible, which this row layout needs for
            // promotions.
            holder.setText(R.id.me_tv_title, item.title).setGone(R.id.me_iv_img, false)
            // isDay() is read at every bind, so only rows bound after a theme change switch
            // between img_url and night_img_url.
            Glide.with(context).load(if (isDay()) item.img_url else item.night_img_url)
                .into(holder.getView<ImageView>(R.id.me_iv_img))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView.adapter = adapter
        // The flag passed here is read again at tap time, so it matches the image mode that is
        // current then.
        adapter.setOnItemClickListener { _, _, position -> PromotionsKey.handlePromotionsKey(adapter.data[position], isDay(), this) }
        // A single fetch in onCreate replaces all rows with a mutable copy of the backend list.
        TicketControllerLoader.getInstance().queryPromotionList().subscribeData(this) { adapter.setNewInstance(it.toMutableList()) }
    }
}
