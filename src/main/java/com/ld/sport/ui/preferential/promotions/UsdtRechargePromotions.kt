package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Handler of "/usdt-recharge" and "/depositBonus" (foreign currency recharge, deposit bonus).
 */
class UsdtRechargePromotions : PromotionsHandlerInterface {
    /**
     * With a null context nothing is started.
     */
    override fun handle(context: Context?, id: String) {
        CommonPromotionsActivity.startWebActivity(context, id)
    }

}
