package com.ld.sport.ui.utils

import android.content.Context
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.SiteConfigBean
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler

/**
 * Makes sure the site config (logos, sponsor avatar, red rain picture, H5 host, theme colour,
 * decimals and feature flags) is loaded into Constants/Constant before [getLogoUrl] calls back.
 */
object ImageUrlUtils {

    @JvmStatic
    fun getLogoUrl(context: Context, onReady: () -> Unit) {
        if (Constants.logoUrl.isNotEmpty()) {
            onReady()
            return
        }
        TicketControllerLoader.getInstance().querySiteConfig()
            .subscribe(object : ErrorHandleSubscriber<SiteConfigBean>(RxErrorHandler.newInstance(context)) {
                override fun onNext(config: SiteConfigBean) {
                    apply(config)
                    onReady()
                }

                /** The screens still open, on the defaults; a later call asks again. */
                override fun onError(t: Throwable) {
                    super.onError(t)
                    onReady()
                }

                override fun onComplete() {}
            })
    }

    /** Copies the site config into the global settings. */
    @JvmStatic
    fun apply(config: SiteConfigBean) {
        Constants.logoUrl = config.logoUrl ?: ""
        Constants.nightLogoUrl = config.nightLogoUrl ?: ""
        Constants.sponsorAvatar = config.sponsorAvatar ?: ""
        Constants.redRainUrl = config.redRainUrl ?: ""
        Constants.currenthostUrl = config.hostUrl ?: ""
        config.h5Url?.let { Constant.LINE_URL = it }
        config.overallColor?.let { if (it.isNotEmpty()) Constants.overallColor = it }
        config.toFixed?.let { if (it.isNotEmpty()) Constants.toFixed = it }
        Constants.isSponsor = config.isSponsor
        Constants.isExchange = config.isExchange
        Constants.isShowTopic = config.isShowTopic ?: ""
    }
}
