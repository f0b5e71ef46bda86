package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import android.content.Context
import android.content.Intent
import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.me.PlainTitleActivity

/**
 * Business cooperation screen that shows a status line ([tipsRes]) and the business contacts its
 * starter passed as extras.
 */
abstract class BusinessContactActivity(titleRes: Int, private val tipsRes: Int) : PlainTitleActivity(titleRes) {
    override fun content(): CharSequence = LanguageManager.getString(tipsRes) + LABELS.joinToString("") { (key, label) ->
        "\n${LanguageManager.getString(label)}: ${intent.getStringExtra(key) ?: ""}"
    }

    companion object {
        private val LABELS = listOf(
            "eMail" to R.string.me_email, "businessQq" to R.string.qq, "businessSkype" to R.string.me_skype,
            "telegarm" to R.string.telegram, "whatsapp" to R.string.whatsapp
        )

        /** Starts [cls] with the five contacts, in the order of [LABELS]. */
        fun start(context: Context, cls: Class<*>, vararg contacts: String?) {
            val intent = Intent(context, cls)
            LABELS.forEachIndexed { i, (key, _) -> intent.putExtra(key, contacts[i]) }
            context.startActivity(intent)
        }
    }
}
