/*
 * Popup that shows a received red-packet amount: the layout is set in init, then onViewCreated
 * binds the formatted amount, an optional game-name tip and the background image, and wires
 * dismissal. Tapping the outer container or the close icon dismisses it.
 */
package com.ld.sport.ui.preferential

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.ui.utils.ImageUrlUtils

import razerdp.basepopup.BasePopupWindow

class ReceivedRedPreferentialPopupwindow(
    var mContext: Context,
    var amount: String,
    var gameName: String
) : BasePopupWindow(mContext) {

    private var tvAmount: TextView? = null
    init {
        setContentView(R.layout.layout_received_red_preferential)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        tvAmount = findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_amount)
        val tvTips = findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_tips)
        val format = Constants.getShowDecimalFormat(Constants.getToFixed())

        // An empty game name hides the tip line, so no blank row is left.
        if (gameName.isEmpty()) {
            tvTips.visibility = View.GONE
        } else {
            tvTips.visibility = View.VISIBLE
        }
        tvTips.text = gameName

        findViewById<LinearLayout>(com.rzaj.gdyisdh.R.id.ll_parent).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(com.rzaj.gdyisdh.R.id.iv_close).setOnClickListener {
            dismiss()
        }
        tvAmount?.text = format.format(amount.toDouble())
        // The red-rain background loads inside the getLogoUrl callback; if loading fails, the
        // bundled bg_redrain_receive drawable is shown instead.
        ImageUrlUtils.getLogoUrl(mContext) {
            Glide.with(mContext).load(Constants.redRainUrl)
                .dontTransform()
                .error(R.drawable.bg_redrain_receive)
                .into(findViewById<ImageView>(com.rzaj.gdyisdh.R.id.iv_red_bg))
        }
    }
}
