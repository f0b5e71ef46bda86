package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Agency home for members who are already agents (plain titled screen). */
class BusinessAgencyHomeActivity : PlainTitleActivity(R.string.me_business_home)
