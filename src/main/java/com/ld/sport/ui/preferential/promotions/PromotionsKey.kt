/*
 * Maps a promotion's route string to a handler object and opens the matching screen, or builds a
 * web page URL when no handler matches. Each enum entry pairs a route key with a handler created
 * once when the enum loads, and fromKey falls back to UNKNOWN. handlePromotionsKey works from a
 * PromotionBean: it shortens template routes, passes the bean's id to a matched handler, and
 * otherwise calls startWebActivity. handlePromotionsKeytoId takes a raw route and id and serves
 * the numeric codes "1" to "5" before any lookup.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Intent
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.ld.sport.config.Constant
import com.ld.sport.http.bean.PromotionBean
import com.ld.sport.http.eventbus.OpenESEventMessage
import com.ld.sport.http.eventbus.OpenFunEventMessage
import com.ld.sport.http.eventbus.OpenGameEventMessage
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.webview.WebActivity
import com.ld.sport.ui.widget.NoH5NetWorkFragmentDialog

import org.greenrobot.eventbus.EventBus

/**
 * Keys must equal the stored route exactly after template shortening. Routes can share a handler
 * class, as both highBonus entries do, and as usdt-recharge and depositBonus do, each with its own
 * instance.
 */
enum class PromotionsKey(val key: String, val handler: PromotionsHandlerInterface) {
    OPTION_ONE("/helpAct", HelpActPromotions()),//救援金
    OPTION_TWO("/redRain", RedRainPromotions()),//红包雨
    OPTION_THREE("/chuckAct", ChuckActPromotions()),//抽水
    OPTION_FOUR("/vipRebate", SuperRebatesPromotions()),//超级返水
    OPTION_FIVE("/highBonus/1", HighBonusPromotions()),//高额佣金
    OPTION_SIX("/highBonus/2", HighBonusPromotions()),//高额佣金
    OPTION_SEVEN("/daySignOn", DaySignPromotions()),//每日签到
    OPTION_EIGHT("/parlayAct", ParlayActPromotions()),//串关奖金
    OPTION_NINE("/outrightAct", OutrightActPromotions()),//冠军奖励活动
    OPTION_TEN("/usdt-recharge", UsdtRechargePromotions()),//外币充值
    OPTION_ELEVEN("/depositBonus", UsdtRechargePromotions()),//余额宝
    OPTION_TWELVE("/lucky-roulette", LuckyRoulettePromotions()),//幸运转盘
    OPTION_THIRTEEN("/template", TemplatePromotions()),
    OPTION_FOURTEEN("/weekMonthCard", MonthVipPromotions()),
    OPTION_FIFTEEN("/infiniteAgent", FriendPromotions()),
    OPTION_SIXTEEN("/buttonTemplate", ButtonTemplatePromotions()),
    UNKNOWN("unknown", UnknownPromotions());

    companion object {
        /**
         * Exact, case-sensitive scan over all entries: "/highBonus/2" gives OPTION_SIX, while
         * "/highBonus" or a route with extra text gives UNKNOWN.
         */
        fun fromKey(key: String): PromotionsKey {
            return values().find { it.key == key } ?: UNKNOWN
        }

        fun handlePromotionsKey(promotionBean: PromotionBean, isDay: Boolean, activity: FragmentActivity) {
            // This changes the bean itself, so the short route stays on it. Since contains is
            // case-sensitive, "/template/12" becomes "/template" here, while "/buttonTemplate/3"
            // does not match and is caught by the next check.
            if (promotionBean.routeUrl.contains("template")) {
                promotionBean.routeUrl = "/template"
            }
            if (promotionBean.routeUrl.contains("buttonTemplate")) {
                promotionBean.routeUrl = "/buttonTemplate"
            }
            val promotionsKey = fromKey(promotionBean.routeUrl)
            // Shortened routes always match an entry, so a bean reaching startWebActivity still
            // has its route as received.
            if (promotionsKey == UNKNOWN) {
                startWebActivity(promotionBean, isDay, activity)
            } else {
                promotionsKey.handler.handle(activity, promotionBean.id)
            }
        }

        /**
         * Nothing is written back to a bean here, and there is no web fallback: a route with no
         * entry does nothing.
         */
        fun handlePromotionsKeytoId(routeAddr: String, id: String, activity: FragmentActivity) {
            var routeAddr = routeAddr
            if (routeAddr.contains("template")) {
                routeAddr = "/template"
            }
            if (routeAddr.contains("buttonTemplate")) {
                routeAddr = "/buttonTemplate"
            }
            // Each numeric code returns before the lookup. The recharge screen opens only when
            // isLoginAndShowDialog returns true.
            when (routeAddr) {
                "1" -> {
                    if (AppSPUtils.getInstance().isLoginAndShowDialog(activity))
                        RechargeListActivity.startRechargeListActivity(activity)
                    return
                }
                "2" -> {
                    EventBus.getDefault().post(OpenGameEventMessage())
                    return
                }
                "3" -> {
                    EventBus.getDefault().post(OpenFunEventMessage(""))
                    return
                }
                "4" -> {
                    activity.startActivity(Intent(activity, PreferentialActivity::class.java))
                    return
                }
                "5" -> {
                    EventBus.getDefault().post(OpenESEventMessage())

                    return
                }

            }

            val promotionsKey = fromKey(routeAddr)
            if (promotionsKey != UNKNOWN) {
                promotionsKey.handler.handle(activity, id)
            }
        }

        /**
         * Appends token, account and loginFrom=5 from AppSPUtils, then theme, currencyType and
         * language. In day mode with linkType "1", h5LinkUrl "/a?b=1" gives
         * "/a?b=1&token=T&account=A&loginFrom=5&theme=day&currencyType=C&language=L". A base URL
         * without "?" is joined with "?" instead.
         */
        fun startWebActivity(promotionBean: PromotionBean, isDay: Boolean, activity: FragmentActivity) {
            var url = ""
            when (promotionBean.linkType) {
                "1", "2" -> {
                    url = if (promotionBean.h5LinkUrl != null && promotionBean.h5LinkUrl.contains("?")) {
                        val url2 = promotionBean.h5LinkUrl + "&token=" + AppSPUtils.getInstance().getString("token") + "&account=" + AppSPUtils.getInstance().getString("user_account") + "&loginFrom=5"
                        // Every "+" in the built URL, including any in the token, becomes "%2B" so
                        // the query does not read it as a space.
                        url2.replace("+", "%2B") + "&theme="
                    } else {
                        val url2 = promotionBean.h5LinkUrl + "?token=" + AppSPUtils.getInstance().getString("token") + "&account=" + AppSPUtils.getInstance().getString("user_account") + "&loginFrom=5"
                        url2.replace("+", "%2B") + "&theme="
                    }
                }
                "3" -> {
                    // Without a line URL no page can be built, so a dialog is shown and no web
                    // screen opens.
                    if (Constant.LINE_URL.isNullOrEmpty()) {
                        val noH5Dialog = NoH5NetWorkFragmentDialog()
                        noH5Dialog.show(activity.supportFragmentManager, "")
                        return
                    }
                    var url2 = Constant.LINE_URL + "/activity-detail" + promotionBean.routeUrl + "?token=" + AppSPUtils.getInstance().getString("token") + "&account=" + AppSPUtils.getInstance().getString("user_account") + "&loginFrom=5"
                    if (!TextUtils.isEmpty(promotionBean.id)) {
                        url2 = "$url2&id=${promotionBean.id}"
                    }
                    url = if (Constant.LINE_URL != null) {
                        // When LINE_URL already holds a query, the string is rebuilt with "&"
                        // before token, and the id is added again.
                        if (Constant.LINE_URL.contains("?")) {
                            url2 = Constant.LINE_URL + "/activity-detail" + promotionBean.routeUrl + "&token=" + AppSPUtils.getInstance().getString("token") + "&account=" + AppSPUtils.getInstance().getString("user_account") + "&loginFrom=5"
                            if (!TextUtils.isEmpty(promotionBean.id)) {
                                url2 = "$url2&id=${promotionBean.id}"
                            }
                            url2.replace("+", "%2B") + "&theme="
                        } else {
                            url2.replace("+", "%2B") + "&theme="
                        }
                    } else {
                        url2.replace("+", "%2B") + "&theme="
                    }
                }
                else -> {
                    // Any other linkType starts from the current url value and follows the same
                    // joining rule, adding the id when it is not empty.
                    url = if (url.contains("?")) {
                        var url2 = url + "&token=" + AppSPUtils.getInstance().getString("token") + "&account=" + AppSPUtils.getInstance().getString("user_account") + "&loginFrom=5"
                        if (!TextUtils.isEmpty(promotionBean.id)) {
                            url2 = "$url2&id=${promotionBean.id}"
                        }
                        url2.replace("+", "%2B") + "&theme="
                    } else {
                        var url2 = url + "?token=" + AppSPUtils.getInstance().getString("token") + "&account=" + AppSPUtils.getInstance().getString("user_account") + "&loginFrom=5"
                        if (!TextUtils.isEmpty(promotionBean.id)) {
                            url2 = "$url2&id=${promotionBean.id}"
                        }
                        url2.replace("+", "%2B") + "&theme="
                    }
                }
            }
            // Every branch above ends with an open "theme=", which the mode word completes.
            url = if (isDay) {
                url + "day"
            } else {
                url + "night"
            }
            // currencyType is skipped only if the URL already names one, while language is always
            // added last.
            if (!url.contains("currencyType") && url[url.length - 1] != '&') {
                url += "&currencyType=" + Constant.CURRENCY_TYPE
            }
            url += "&language=" + Constant.LANGUAGE
            WebActivity.startWebActivity(activity, url, promotionBean.title ?: "")
        }
    }
}
