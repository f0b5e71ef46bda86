package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Handler of "/lucky-roulette" (lucky roulette).
 */
class LuckyRoulettePromotions : PromotionsHandlerInterface {
    /**
     * With a null context nothing is started.
     */
    override fun handle(context: Context?, id: String) {
        LuckyRoulettePromotionActivity.startWebActivity(context, id)
    }

}
