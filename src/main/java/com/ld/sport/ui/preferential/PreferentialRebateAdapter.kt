/*
 * Binds each RebateQueryBean row: amounts use the app's shared decimal format, the rebate is shown
 * as a percentage, and the tv_login button is styled by whether any rebate can be claimed. The
 * adapter only sets text and backgrounds; the host handles button taps through the adapter's
 * child-click listener.
 */
package com.ld.sport.ui.preferential

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.RebateQueryBean
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.removeZero

class PreferentialRebateAdapter :
    BaseQuickAdapter<RebateQueryBean, BaseViewHolder>(R.layout.item_preferential_rebate) {
    init {
        // Registering this id lets a child-click listener set on the adapter receive taps on the
        // button.
        addChildClickViewIds(com.rzaj.gdyisdh.R.id.tv_login)
    }

    override fun convert(holder: BaseViewHolder, item: RebateQueryBean) {
        val numberFormat = Constants.getShowDecimalFormat(Constants.getToFixed())
        holder.setText(
            R.id.tv_jb, item.shortName
        )

        holder.setText(
            R.id.tv_valid_amount, numberFormat.format(item.validAmount.toDouble())
        )
        holder.setText(
            R.id.tv_rebate, item.rebate.removeZero() + "%"
        )
        holder.setText(
            R.id.tv_no_valid_amount, numberFormat.format(item.rebateAmount.toDouble())
        )
        holder.setText(
            R.id.tv_receive_valid_amount, numberFormat.format(item.receiveValidAmount.toDouble())
        )

        // Nothing to claim yet: show the "undone" state on a translucent theme-colour background
        if (item.rebateAmount.toDouble() <= 0.0) {
            holder.setText(com.rzaj.gdyisdh.R.id.tv_login, LanguageManager.getString(R.string.undone))
            holder.setTextColor(com.rzaj.gdyisdh.R.id.tv_login, context.resources.getColor(R.color.white))
            // mutate() gives this row its own drawable state, so recolouring it does not tint
            // other views that use the same resource.
            val shape: Drawable = context.getDrawable(R.drawable.bg_cb222f_12)!!.mutate()
            // Inserting 33 after the # turns an RRGGBB theme colour into ARGB with alpha 0x33
            // (about 20% opacity), e.g. #112233 becomes #33112233.
            val startColor: Int =
                Color.parseColor(Constants.overallColor.replace("#", "#33"))
            (shape as GradientDrawable).setColor(startColor)
            holder.getView<TextView>(com.rzaj.gdyisdh.R.id.tv_login).background = shape
        } else {
            holder.setText(com.rzaj.gdyisdh.R.id.tv_login, LanguageManager.getString(R.string.claim))
            holder.setTextColor(com.rzaj.gdyisdh.R.id.tv_login, context.resources.getColor(R.color.white))
            // Rows are recycled, so the background resource must be reset here; otherwise a row
            // that once showed the translucent state would keep it.
            holder.setBackgroundResource(com.rzaj.gdyisdh.R.id.tv_login, R.drawable.bg_cb222f_12)
        }
    }
}
