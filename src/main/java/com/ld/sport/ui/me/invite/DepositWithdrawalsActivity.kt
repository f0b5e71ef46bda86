package com.ld.sport.ui.me.invite

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Deposit and withdrawal records screen (plain titled screen). */
class DepositWithdrawalsActivity : PlainTitleActivity(R.string.me_deposit_withdrawals)
