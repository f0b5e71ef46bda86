package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Handler of the unknown route. PromotionsKey opens the web page for it instead; a direct call
 * shows the promotion header.
 */
class UnknownPromotions : PromotionsHandlerInterface {
    override fun handle(context: Context?, id: String) {
        CommonPromotionsActivity.startWebActivity(context, id)
    }

}
