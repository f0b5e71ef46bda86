package com.ld.sport.ui.me.security_center

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Account management screen (plain titled screen). */
class AccountManageActivity : PlainTitleActivity(R.string.me_account_manage)
