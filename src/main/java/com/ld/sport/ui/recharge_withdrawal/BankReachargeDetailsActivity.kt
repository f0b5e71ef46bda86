package com.ld.sport.ui.recharge_withdrawal

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.http.Beans
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.CopyUtils

/**
 * Bank transfer order (extras "data" = Beans.BankChargeBean, "name" = depositor, "showTips"): shows the
 * account to transfer to; the copy button copies the account number.
 */
class BankReachargeDetailsActivity : BaseCustomerServiceActivity() {
    override fun getLayoutId(): Int = R.layout.activity_recharge_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val order = showRechargeOrder(R.string.rch_bank_details_title, R.string.rch_bank_tips, R.string.rch_depositor)
        findViewById<View>(R.id.tv_recharge_pay).visibility = View.GONE
        showCopy(order?.cardNo)
    }
}

/** Fills activity_recharge_details from the extras "data", "name" and "showTips"; returns the order. */
internal fun BaseCustomerServiceActivity.showRechargeOrder(title: Int, tips: Int, nameLabel: Int): Beans.BankChargeBean? {
    setTitleText(LanguageManager.getString(title))
    val order = intent.getSerializableExtra("data") as? Beans.BankChargeBean
    val lines = listOf(
        R.string.rch_order_no to order?.orderNo,
        R.string.rch_amount to order?.amount,
        R.string.rch_bank_name to order?.bankName,
        R.string.rch_card_no to order?.cardNo,
        R.string.rch_account_name to order?.accountName,
        nameLabel to intent.getStringExtra("name")
    )
    findViewById<TextView>(R.id.tv_recharge_details).text = lines.filter { !it.second.isNullOrEmpty() }
        .joinToString("\n") { String.format(LanguageManager.getString(it.first), it.second) }
    val tipsView = findViewById<TextView>(R.id.tv_recharge_tips)
    tipsView.text = LanguageManager.getString(tips)
    tipsView.visibility = if (intent.getBooleanExtra("showTips", false)) View.VISIBLE else View.GONE
    return order
}

/** The copy button copies [text]; it is hidden when there is nothing to copy. */
internal fun BaseCustomerServiceActivity.showCopy(text: String?) {
    val copy = findViewById<View>(R.id.tv_recharge_copy)
    copy.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    copy.setOnClickListener { CopyUtils.copyData(this, text) }
}
