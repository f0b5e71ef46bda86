package com.ld.sport.ui.me.rebate

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Report screen (plain titled screen). */
class ReportFormActivity : PlainTitleActivity(R.string.me_report_form)
