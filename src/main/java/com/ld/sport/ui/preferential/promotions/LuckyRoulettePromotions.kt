/*
 * Routes the promotion id to LuckyRoulettePromotionActivity instead of the common promotion
 * screen.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context

class LuckyRoulettePromotions : PromotionsHandlerInterface {
    override fun handle(context: Context?, id: String) {
        LuckyRoulettePromotionActivity.startWebActivity(context, id)
    }

}
