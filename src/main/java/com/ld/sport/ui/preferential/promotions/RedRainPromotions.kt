/*
 * Routes the promotion id to RedRainPromotionsActivity instead of the common promotion screen.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context

class RedRainPromotions : PromotionsHandlerInterface {
    override fun handle(context: Context?, id: String) {
        RedRainPromotionsActivity.startWebActivity(context, id)
    }

}
