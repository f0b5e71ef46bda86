/*
 * Sets up a withdrawal screen built entirely by PlainTitleActivity with the withdrawal title; the
 * companion starts it.
 */
package com.ld.sport.ui.recharge_withdrawal

import android.content.Context
import android.content.Intent
import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Withdrawal screen (plain titled screen). */
class WithdrawalListActivity : PlainTitleActivity(R.string.withdrawal) {
    companion object {
        fun startWithdrawalListActivity(context: Context?) {
            // A null context starts nothing, and no NEW_TASK flag is added.
            context?.startActivity(Intent(context, WithdrawalListActivity::class.java))
        }
    }
}
