package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Handler of "/helpAct" (rescue bonus): the promotion header with its match list.
 */
class HelpActPromotions : PromotionsHandlerInterface {
    /**
     * With a null context nothing is started.
     */
    override fun handle(context: Context?, id: String) {
        CommonPromotionsActivity.startWebActivity(context, id, true)
    }

}
