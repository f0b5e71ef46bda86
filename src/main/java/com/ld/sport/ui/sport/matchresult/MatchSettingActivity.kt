package com.ld.sport.ui.sport.matchresult

import com.ld.sport.R
import com.ld.sport.ui.me.PlainTitleActivity

/** Match settings screen (plain titled screen). */
class MatchSettingActivity : PlainTitleActivity(R.string.me_match_setting)
