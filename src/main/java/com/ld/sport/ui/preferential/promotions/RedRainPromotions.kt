package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Handler of "/redRain" (red envelope rain).
 */
class RedRainPromotions : PromotionsHandlerInterface {
    /**
     * With a null context nothing is started.
     */
    override fun handle(context: Context?, id: String) {
        RedRainPromotionsActivity.startWebActivity(context, id)
    }

}
