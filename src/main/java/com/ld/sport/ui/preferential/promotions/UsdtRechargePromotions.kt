/*
 * Opens the common promotion screen for the promotion id, leaving the match list hidden.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context

class UsdtRechargePromotions : PromotionsHandlerInterface {
    override fun handle(context: Context?, id: String) {
        CommonPromotionsActivity.startWebActivity(context, id)
    }

}
