package com.ld.sport.ui.me

import android.os.Bundle
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager

/**
 * A plain titled screen on the shared `activity_plain` layout: the title comes from [titleRes],
 * the body from [content].
 */
abstract class PlainTitleActivity(private val titleRes: Int) : BaseCustomerServiceActivity() {
    override fun getLayoutId() = R.layout.activity_plain

    /** Body text shown under the title; empty by default. */
    open fun content(): CharSequence = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(titleRes))
        findViewById<TextView>(R.id.tv_plain_content).text = content()
    }
}
