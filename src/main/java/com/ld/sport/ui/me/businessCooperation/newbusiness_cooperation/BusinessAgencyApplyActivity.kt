/*
 * Gives the under-review status its own title and tips text, and reuses BusinessContactActivity
 * for the contact lines and the Intent extras.
 */
package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import android.content.Context
import com.ld.sport.R

/** Agency application status screen (application under review) with the business contacts. */
class BusinessAgencyApplyActivity : BusinessContactActivity(R.string.me_business_review, R.string.me_business_review_tips) {
    companion object {
        /**
         * The five contacts are passed positionally, and start maps them by index onto the keys in
         * LABELS, so their order matters.
         */
        fun startBusinessAgencyApplyActivity(context: Context, eMail: String?, businessQq: String?, businessSkype: String?, telegarm: String?, whatsapp: String?) =
            BusinessContactActivity.start(context, BusinessAgencyApplyActivity::class.java, eMail, businessQq, businessSkype, telegarm, whatsapp)
    }
}
