/*
 * A popup listing lucky draw records. onViewCreated builds a LuckyRecordAdapter, attaches it to
 * the list and loads the records, and tv_submit dismisses the popup.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ld.sport.R
import com.ld.sport.http.bean.LuckyRuleBean

import razerdp.basepopup.BasePopupWindow

class LuckyRecordPopupwindow(var mContext: Context,var record:List<LuckyRuleBean.RecordDTO>?) : BasePopupWindow(mContext) {

    init{
        setContentView(R.layout.layout_lucky_record)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val mAdapter = LuckyRecordAdapter()
        findViewById<RecyclerView>(com.rzaj.gdyisdh.R.id.rlv).adapter = mAdapter
        // toMutableList copies record, so later changes to the caller's list do not reach the
        // adapter.
        mAdapter.setNewInstance(record?.toMutableList())
        findViewById<View>(com.rzaj.gdyisdh.R.id.tv_submit).setOnClickListener{dismiss()}
    }

}
