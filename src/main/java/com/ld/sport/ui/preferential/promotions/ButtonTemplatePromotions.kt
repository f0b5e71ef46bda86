package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Handler of "/buttonTemplate" (image with bottom buttons).
 */
class ButtonTemplatePromotions : PromotionsHandlerInterface {
    /**
     * With a null context nothing is started.
     */
    override fun handle(context: Context?, id: String) {
        BottonTemplatePromotionsActivity.startWebActivity(context, id)
    }

}
