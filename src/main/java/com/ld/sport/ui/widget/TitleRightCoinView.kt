/*
 * Inflates the header row and keeps references to its avatar, coin block, balance text and coin
 * icon. refreshCoin reads Constants.seleceCoin and fills in the balance and the icon through
 * SelectCoinUtils. It runs once during init, and callers such as
 * RightChargeCashCoinView.setTrcvData call it again after the selection changes.
 */
package com.ld.sport.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.ui.utils.SelectCoinUtils

/**
 * Header block of a logged-in user: the selected coin (icon + balance, [headCoinView]) and the
 * avatar ([headPicView]).
 */
class TitleRightCoinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var headPicView: ImageView? = null
    var headCoinView: View? = null
    private val balanceView: TextView
    private val coinIconView: ImageView

    init {
        gravity = android.view.Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_title_right_coin, this, true)
        headPicView = findViewById(R.id.iv_head_pic)
        headCoinView = findViewById(R.id.ll_head_coin)
        balanceView = findViewById(R.id.tv_head_coin_balance)
        coinIconView = findViewById(R.id.iv_head_coin_icon)
        // Runs after the views are found, so the header shows the current coin as soon as it is
        // built.
        refreshCoin()
    }

    /** Shows Constants.seleceCoin's balance and icon. */
    fun refreshCoin() {
        val coin = Constants.seleceCoin
        balanceView.text = SelectCoinUtils.balanceText(coin)
        val icon = SelectCoinUtils.iconOf(coin)
        // Glide loads only when an icon address exists, and binding to this view ties the load to
        // the view's lifecycle.
        if (!icon.isNullOrEmpty()) Glide.with(this).load(icon).into(coinIconView)
    }
}
