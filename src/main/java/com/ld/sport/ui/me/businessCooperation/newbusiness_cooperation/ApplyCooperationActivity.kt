/*
 * Gives the apply-for-cooperation status a title and tips text, and a typed starter that fills in
 * the contact extras through BusinessContactActivity.start.
 */
package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import android.content.Context
import com.ld.sport.R

/** Apply-for-cooperation screen (cooperation not started yet) with the business contacts. */
class ApplyCooperationActivity : BusinessContactActivity(R.string.me_business_apply, R.string.me_business_apply_tips) {
    companion object {
        /**
         * The arguments must stay in LABELS order (email, QQ, Skype, Telegram, WhatsApp); swapping
         * two of them would show each value under the other's label.
         */
        fun startApplyCooperationActivity(context: Context, eMail: String?, businessQq: String?, businessSkype: String?, telegarm: String?, whatsapp: String?) =
            BusinessContactActivity.start(context, ApplyCooperationActivity::class.java, eMail, businessQq, businessSkype, telegarm, whatsapp)
    }
}
