package com.ld.sport.ui.preferential.promotions

import android.content.Context

/**
 * Opens the screen of one promotion route (see [PromotionsKey]) for the promotion [id]; with a
 * null context nothing is started.
 */
interface PromotionsHandlerInterface {
    fun handle(context: Context?, id: String)
}
