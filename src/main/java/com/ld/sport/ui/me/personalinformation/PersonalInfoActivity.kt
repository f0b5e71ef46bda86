package com.ld.sport.ui.me.personalinformation

import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.me.PlainTitleActivity
import com.ld.sport.ui.utils.AppSPUtils

/** Personal information: shows the saved account and real name of the logged-in member. */
class PersonalInfoActivity : PlainTitleActivity(R.string.me_personal_info) {
    override fun content(): CharSequence = AppSPUtils.getInstance().let {
        "${LanguageManager.getString(R.string.me_account)}: ${it.getString("user_account")}\n" +
            "${LanguageManager.getString(R.string.me_true_name)}: ${it.getString("true_name")}"
    }
}
