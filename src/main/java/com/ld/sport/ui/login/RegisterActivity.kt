package com.ld.sport.ui.login

import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.me.PlainTitleActivity

/** Registration screen: a titled page that explains how to get an account. */
class RegisterActivity : PlainTitleActivity(R.string.core_register) {
    override fun content(): CharSequence = LanguageManager.getString(R.string.core_register_tips)
}
