package com.ld.sport.ui.login

import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.me.PlainTitleActivity

/** Phone binding screen; extra "isForceBind" = the account must bind a phone before going on. */
class BindOrVerifyPhoneActivity : PlainTitleActivity(R.string.core_bind_phone) {
    override fun content(): CharSequence = LanguageManager.getString(
        if (intent.getBooleanExtra("isForceBind", false)) R.string.core_force_bind_tips else R.string.core_bind_phone_tips
    )
}
