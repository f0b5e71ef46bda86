/*
 * Opens the promotion id in BottonTemplatePromotionsActivity instead of the common promotion
 * screen.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context

class ButtonTemplatePromotions : PromotionsHandlerInterface {
    override fun handle(context: Context?, id: String) {
        BottonTemplatePromotionsActivity.startWebActivity(context, id)
    }

}
