package com.ld.sport.ui.me.security_center

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Security centre screen (plain titled screen). */
class SafeCenterActivity : PlainTitleActivity(R.string.me_safe_center)
