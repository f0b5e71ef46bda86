/*
 * Gives the rejected status its own title and tips text; the contact lines and the extras handling
 * come from BusinessContactActivity.
 */
package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import android.content.Context
import com.ld.sport.R

/** Agency application rejected screen with the business contacts. */
class BusinessAgencyRejectActivity : BusinessContactActivity(R.string.me_business_reject, R.string.me_business_reject_tips) {
    companion object {
        /**
         * Same positional contract as the other starters: start stores contacts[i] under the i-th
         * LABELS key.
         */
        fun startBusinessAgencyRejectActivity(context: Context, eMail: String?, businessQq: String?, businessSkype: String?, telegarm: String?, whatsapp: String?) =
            BusinessContactActivity.start(context, BusinessAgencyRejectActivity::class.java, eMail, businessQq, businessSkype, telegarm, whatsapp)
    }
}
