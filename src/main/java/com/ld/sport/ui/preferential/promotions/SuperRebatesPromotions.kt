package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Handler of "/vipRebate" (super rebates).
 */
class SuperRebatesPromotions : PromotionsHandlerInterface {
    /**
     * With a null context nothing is started.
     */
    override fun handle(context: Context?, id: String) {
        CommonPromotionsActivity.startWebActivity(context, id)
    }

}
