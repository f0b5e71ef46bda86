package com.ld.sport.ui.sport.matchresult

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Match results screen (plain titled screen). */
class MatchResultActivity : PlainTitleActivity(R.string.me_match_result)
