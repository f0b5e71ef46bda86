/*
 * Shows each LuckyRuleBean.RecordDTO as one line of text: its time, the localized participation
 * word and its remark, separated by single spaces.
 */
package com.ld.sport.ui.preferential.promotions

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.bean.LuckyRuleBean
import com.ld.sport.ui.language.LanguageManager

class LuckyRecordAdapter :BaseQuickAdapter<LuckyRuleBean.RecordDTO,BaseViewHolder>(R.layout.item_lucky_record) {
    override fun convert(holder: BaseViewHolder, item: LuckyRuleBean.RecordDTO) {
        holder.setText(com.rzaj.gdyisdh.R.id.tv_time,item.time+" ${LanguageManager.getString(R.string.participation)} "+item.remark)
    }
}
