package com.ld.sport.ui.betorder.fborder

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Sport bet orders screen (plain titled screen). */
class FBBetOrderActivity : PlainTitleActivity(R.string.bet_list)
