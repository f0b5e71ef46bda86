package com.ld.sport.ui.language

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R

/** Rows of (key, label); the row whose key is [selectedKey] shows a tick. */
class SelectItemAdapter(items: List<Pair<String, String>>, private val selectedKey: String) :
    BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(R.layout.item_core_select, items.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: Pair<String, String>) {
        holder.setText(R.id.tv_select_name, item.second)
        holder.setVisible(R.id.iv_select_checked, item.first == selectedKey)
    }
}
