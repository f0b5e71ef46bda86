package com.ld.sport.ui.me.transactions

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Transaction records screen (plain titled screen). */
class TransactionsRecordActivity : PlainTitleActivity(R.string.me_transactions_record)
