/*
 * Binds one navigation entry by always setting its icon and localized label. For entries flagged
 * showRed, it hides the icon with setVisible(false), shows the rl view and can show the shared
 * Constants.redCut text.
 */
package com.ld.sport.ui.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.Beans
import com.ld.sport.ui.language.LanguageManager

class NavigationBannerItemAdapter :
    BaseQuickAdapter<Beans.NavigationItemBean, BaseViewHolder>(R.layout.item_navigation_banner) {
    override fun convert(holder: BaseViewHolder, item: Beans.NavigationItemBean) {
        holder.setGone(R.id.rl, !item.showRed)
        holder.setVisible(R.id.iv, !item.showRed)
        holder.setImageResource(R.id.iv, item.icon)
        holder.setText(R.id.tv, LanguageManager.getString(item.name))
        // 红包零钱不为空时显示
        var isEmpty = Constants.redCut.isNullOrEmpty()
        // For example, showRed true with a null or empty redCut hides tv_red_text, and showRed
        // false hides it whatever redCut holds.
        if (isEmpty || item.showRed.not()) {
            holder.setGone(R.id.tv_red_text, true)
        } else {
            holder.setGone(R.id.tv_red_text, false)
            holder.setText(R.id.tv_red_text, Constants.redCut)
        }
    }
}
