package com.ld.sport.ui.recharge_withdrawal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.CoinBean
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.me.PlainTitleActivity

/**
 * Withdrawal screen (plain): lists the balance of every coin the backend reports, i.e. what can be
 * withdrawn.
 */
class WithdrawalListActivity : PlainTitleActivity(R.string.withdrawal) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = findViewById<TextView>(R.id.tv_plain_content)
        TicketControllerLoader.getInstance().queryCoinList()
            .subscribe(object : ErrorHandleSubscriber<List<CoinBean>>(RxErrorHandler.newInstance(this)) {
                override fun onNext(coins: List<CoinBean>) {
                    content.text = coins.joinToString("\n", LanguageManager.getString(R.string.rch_withdrawable) + "\n") {
                        "${it.currencyType}  ${it.balance}"
                    }
                }

                override fun onComplete() {}
            })
    }

    companion object {
        @JvmStatic
        fun startWithdrawalListActivity(context: Context?) {
            context ?: return
            val intent = Intent(context, WithdrawalListActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
