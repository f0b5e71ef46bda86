package com.ld.sport.ui.login

import android.os.Bundle
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager

/** Registration screen: a titled page that explains how to get an account. */
class RegisterActivity : BaseCustomerServiceActivity() {

    override fun getLayoutId(): Int = R.layout.activity_plain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(R.string.core_register))
        findViewById<TextView>(R.id.tv_plain_content).text = LanguageManager.getString(R.string.core_register_tips)
    }
}
