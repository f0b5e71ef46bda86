/*
 * Shows the user's red envelope with its received records and lets them claim it. onCreate
 * attaches the record adapter and the action button, then load runs two independent queries. The
 * envelope query stores its cut in Constants.redCut and posts RedCutEventMessage, and the record
 * query replaces the list. receive calls receiveRed; on success it shows the popup, posts a
 * balance-refresh event and calls load again, so the info line and records reflect the claim. An
 * ApiException opens ReceiveRedFailDialog with the backend's message, and other errors go to the
 * shared handler.
 */
package com.ld.sport.ui.preferential

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.RedEnvelopeBean
import com.ld.sport.http.core.ApiException
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.http.eventbus.RedCutEventMessage
import com.ld.sport.http.eventbus.RefreshBlanceEventMessage
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.main.ReceiveRedFailDialog
import com.ld.sport.ui.me.MeListActivity
import com.ld.sport.ui.me.subscribeData
import org.greenrobot.eventbus.EventBus

/**
 * Red envelope (callers gate it on login): shows the envelope, receives it through the backend
 * (success popup or the refusal dialog) and lists the received records.
 */
class RedPreferentialActivity : MeListActivity(R.string.receive_red) {
    /**
     * Attached in onCreate; every load replaces its whole list through setNewInstance.
     */
    private val recordAdapter = PreferentialReceiveRecordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView.adapter = recordAdapter
        findViewById<TextView>(R.id.me_tv_action).apply {
            visibility = View.VISIBLE
            text = LanguageManager.getString(R.string.me_receive)
            setOnClickListener { receive() }
        }
        load()
    }

    /** Loads the envelope (its cut also drives the red badge elsewhere) and the records. */
    private fun load() {
        TicketControllerLoader.getInstance().queryRedEnvelope().subscribeData(this) { red ->
            Constants.redCut = red.cut
            EventBus.getDefault().post(RedCutEventMessage(red.cut))
            findViewById<TextView>(R.id.me_tv_info).apply {
                visibility = View.VISIBLE
                // A null gameName is formatted as an empty string, so the text never shows "null".
                text = String.format(LanguageManager.getString(R.string.me_red_info), red.amount, red.gameName ?: "")
            }
        }
        // Runs alongside the envelope query, so the records and the info line can update in either
        // order.
        TicketControllerLoader.getInstance().queryRedRecord().subscribeData(this) { recordAdapter.setNewInstance(it.toMutableList()) }
    }

    private fun receive() {
        TicketControllerLoader.getInstance().receiveRed()
            .subscribe(object : ErrorHandleSubscriber<BaseResponse<RedEnvelopeBean>>(RxErrorHandler.newInstance(this)) {
                override fun onNext(t: BaseResponse<RedEnvelopeBean>) {
                    ReceivedRedPreferentialPopupwindow(this@RedPreferentialActivity, t.data.amount, t.data.gameName ?: "").showPopupWindow()
                    EventBus.getDefault().post(RefreshBlanceEventMessage())
                    // Reloads the envelope and the records so the screen matches the state after
                    // the claim.
                    load()
                }

                override fun onError(t: Throwable) {
                    // Only backend refusals (ApiException) get the dialog, with an empty message
                    // when it has none; network and other errors go to the default handling.
                    if (t is ApiException) ReceiveRedFailDialog(t.message ?: "").show(supportFragmentManager, "") else super.onError(t)
                }

                // Left empty, since all work happens in onNext.
                override fun onComplete() {}
            })
    }
}
