package com.ld.sport.ui.me.invite

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Customer service screen (plain titled screen). */
class CustomerServiceActivity : PlainTitleActivity(R.string.customer_service_navigation)
