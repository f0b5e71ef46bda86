package com.ld.sport.ui.login

import android.os.Bundle
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager

/** Phone binding screen; extra "isForceBind" = the account must bind a phone before going on. */
class BindOrVerifyPhoneActivity : BaseCustomerServiceActivity() {

    override fun getLayoutId(): Int = R.layout.activity_plain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(R.string.core_bind_phone))
        val forced = intent.getBooleanExtra("isForceBind", false)
        findViewById<TextView>(R.id.tv_plain_content).text =
            LanguageManager.getString(if (forced) R.string.core_force_bind_tips else R.string.core_bind_phone_tips)
    }
}
