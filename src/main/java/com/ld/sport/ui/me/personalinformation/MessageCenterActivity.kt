/*
 * Lists the member's messages on MeListActivity's list and opens a tapped message in
 * MessageWebViewActivity. The list is loaded once, in onCreate.
 */
package com.ld.sport.ui.me.personalinformation

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.MessageBean
import com.ld.sport.ui.me.MeListActivity
import com.ld.sport.ui.me.subscribeData
import com.ld.sport.ui.webview.MessageWebViewActivity

/** Message centre: the member's messages from the backend; a tap opens the message page. */
class MessageCenterActivity : MeListActivity(R.string.me_message_center) {
    private val adapter = object : BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.me_item_row) {
        override fun convert(holder: BaseViewHolder, item: MessageBean) {
            // The subtitle takes two lines, the brief followed by the creation time.
            holder.setText(R.id.me_tv_title, item.title).setText(R.id.me_tv_sub, "${item.brief}\n${item.createTime}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView.adapter = adapter
        // The position indexes adapter.data, which is the list last set by the query, so taps
        // always match what is on screen.
        adapter.setOnItemClickListener { _, _, position ->
            val m = adapter.data[position]
            // The numeric id is passed as a string, along with the title, the content and the
            // brief.
            MessageWebViewActivity.startMessageWebViewActivity(this, m.title, m.id.toString(), m.content, m.brief)
        }
        // The list is fetched only in onCreate, so returning from a message does not reload it.
        TicketControllerLoader.getInstance().queryMessageList().subscribeData(this) { adapter.setNewInstance(it.toMutableList()) }
    }
}
