package com.ld.sport.ui.recharge_withdrawal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.ld.sport.R
import com.ld.sport.ui.base.BaseCustomerServiceActivity

/**
 * Channel / wallet order (extras "data" = Beans.BankChargeBean, "name", "showTips"): shows the order; the
 * pay button opens the order's payUrl, the copy button copies it (or the wallet account when there is none).
 */
class WalletReachargeDetailsActivity : BaseCustomerServiceActivity() {
    override fun getLayoutId(): Int = R.layout.activity_recharge_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val order = showRechargeOrder(R.string.rch_wallet_details_title, R.string.rch_wallet_tips, R.string.rch_name)
        val payUrl = order?.payUrl
        val pay = findViewById<View>(R.id.tv_recharge_pay)
        pay.visibility = if (payUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        pay.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        showCopy(if (payUrl.isNullOrEmpty()) order?.cardNo else payUrl)
    }
}
