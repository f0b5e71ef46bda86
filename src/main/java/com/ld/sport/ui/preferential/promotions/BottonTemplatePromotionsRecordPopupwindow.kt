/*
 * Popup that lists the button-template record rows handed in by its creator. The content view is
 * set in init so that onViewCreated can bind tv_submit, which only dismisses the popup, and fill
 * the rlv list.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ld.sport.R
import com.ld.sport.http.bean.ButtonTemplatebean
import com.ld.sport.ui.widget.PromotionsEmptyView

import razerdp.basepopup.BasePopupWindow

class BottonTemplatePromotionsRecordPopupwindow (var mContext: Context, var list: List<ButtonTemplatebean.ListDTO>): BasePopupWindow(mContext) {

    init {
        setContentView(R.layout.layout_button_template_record)
    }


    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        findViewById<View>(com.rzaj.gdyisdh.R.id.tv_submit).setOnClickListener {
            dismiss()
        }

        getData()
    }
    fun getData(){
        var adapter = ButtonTemplateRecordAdapter()
        findViewById<RecyclerView>(com.rzaj.gdyisdh.R.id.rlv).adapter = adapter
        // toMutableList gives the adapter its own copy of the list. An empty list shows
        // PromotionsEmptyView instead.
        adapter.setNewInstance(list.toMutableList())
        adapter.setEmptyView(PromotionsEmptyView(mContext))
    }


}
