package com.ld.sport.ui.me.exchange

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Currency exchange screen (plain titled screen). */
class ExchangeActivity : PlainTitleActivity(R.string.me_exchange)
