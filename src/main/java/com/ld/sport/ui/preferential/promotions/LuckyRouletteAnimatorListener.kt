package com.ld.sport.ui.preferential.promotions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Keeps the lucky roulette's records marquee scrolling: when the activity's [animator] ends it is
 * started again, as long as it is still the activity's current one (finish() nulls it, a reload
 * replaces it) and the activity is alive.
 */
class LuckyRouletteAnimatorListener(private val activity: LuckyRoulettePromotionActivity) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (animation === activity.animator && !activity.isDestroyed) animation.start()
    }
}
