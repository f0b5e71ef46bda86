/*
 * Implements PromotionsHandlerInterface by opening HighBonusPromotionsActivity with the given id;
 * a null context does nothing.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context

class HighBonusPromotions : PromotionsHandlerInterface {
    override fun handle(context: Context?, id: String) {
        HighBonusPromotionsActivity.startWebActivity(context, id)
    }

}
