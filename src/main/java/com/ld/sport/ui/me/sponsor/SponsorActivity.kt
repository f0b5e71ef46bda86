package com.ld.sport.ui.me.sponsor

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Sponsorship screen (plain titled screen). */
class SponsorActivity : PlainTitleActivity(R.string.me_sponsor)
