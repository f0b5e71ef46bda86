package com.ld.sport.ui.utils

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.CoinBean
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import org.greenrobot.eventbus.EventBus

/** Wallet coins: loads them from the backend and shows the selected one's balance and icon. */
object SelectCoinUtils {

    /**
     * Loads the wallet's coins (none when logged out: an empty coin is selected), records their
     * icons, keeps Constants.seleceCoin current (first the coin of Constant.CURRENCY_TYPE when none
     * is selected yet), hands the list to [callback] and then posts the selected coin, so the
     * balance views subscribed to CoinBean show it. Nothing of it runs once [owner] is destroyed.
     */
    @JvmStatic
    fun getCoinData(activity: FragmentActivity, owner: LifecycleOwner = activity, callback: (List<CoinBean>) -> Unit) {
        if (!AppSPUtils.getInstance().isLogin()) {
            Constants.seleceCoin = CoinBean()
            callback(emptyList())
            EventBus.getDefault().post(Constants.seleceCoin)
            return
        }
        TicketControllerLoader.getInstance().queryCoinList()
            .subscribe(object : ErrorHandleSubscriber<List<CoinBean>>(RxErrorHandler.newInstance(activity), owner) {
                override fun onNext(list: List<CoinBean>) {
                    for (coin in list) {
                        val currency = coin.currencyType ?: continue
                        coin.icon?.let { Constants.coinIcon[currency.uppercase()] = it }
                    }
                    val current = Constants.seleceCoin?.currencyType
                    val selected = list.firstOrNull { !current.isNullOrEmpty() && it.currencyType == current }
                        ?: list.firstOrNull { it.currencyType == Constant.CURRENCY_TYPE }
                        ?: list.firstOrNull()
                    if (selected != null) select(selected)
                    callback(list)
                    if (selected != null) EventBus.getDefault().post(selected)
                }

                override fun onComplete() {}
            })
    }

    /** Makes [coin] the selected wallet coin. */
    @JvmStatic
    fun select(coin: CoinBean) {
        Constants.seleceCoin = coin
        coin.currencyType?.let { if (it.isNotEmpty()) Constant.CURRENCY_TYPE = it }
    }

    /** Formatted balance of the selected coin, "" when none is selected. */
    @JvmStatic
    fun balanceText(coin: CoinBean?): String {
        val balance = coin?.balance?.toDoubleOrNull() ?: return ""
        return Constants.getShowDecimalFormat(Constants.getToFixed()).format(balance)
    }

    /** Writes the selected coin's balance (with its currency when [withCurrency]) and icon. */
    @JvmStatic
    fun setViewData(activity: FragmentActivity, balance: TextView, currencyIcon: ImageView, withCurrency: Boolean) {
        val coin = Constants.seleceCoin
        val text = balanceText(coin)
        balance.text = if (withCurrency && text.isNotEmpty()) "$text ${coin?.currencyType ?: ""}".trim() else text
        val icon = iconOf(coin)
        if (!activity.isDestroyed && !icon.isNullOrEmpty()) Glide.with(activity).load(icon).into(currencyIcon)
    }

    /** The coin's icon URL, else the one recorded for its currency. */
    @JvmStatic
    fun iconOf(coin: CoinBean?): String? = coin?.icon ?: Constants.coinIcon[coin?.currencyType?.uppercase() ?: ""]
}
