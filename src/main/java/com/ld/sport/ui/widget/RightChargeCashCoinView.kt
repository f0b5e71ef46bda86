/*
 * Builds a vertical panel whose first child is an inflated coin list, and treats the parent's
 * other children as the settings views; showSetting and showSelectedCoin switch between those two
 * groups. Coin data comes in through setCoinData, which fills the adapter, shows or hides the
 * empty label and refreshes the linked TitleRightCoinView. A row tap goes through select, which
 * records the coin through SelectCoinUtils, redraws the check marks and the header, posts the coin
 * on the default EventBus and then calls the listener from setOnSelectCoinListener.
 */
package com.ld.sport.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.CoinBean
import com.ld.sport.ui.utils.SelectCoinUtils
import org.greenrobot.eventbus.EventBus

/**
 * Drawer panel with two modes: the wallet's coin list, or the settings (its siblings in the drawer).
 * Tapping a coin makes it Constants.seleceCoin, posts the CoinBean and calls the listener.
 */
class RightChargeCashCoinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val coinSection: View
    private val emptyView: TextView
    private val adapter = CoinAdapter()
    private var titleRightCoinView: TitleRightCoinView? = null
    private var onSelectCoin: (CoinBean) -> Unit = {}

    init {
        orientation = VERTICAL
        // Inflated without attaching so that addView at index 0 puts the coin section ahead of any
        // other children of this layout.
        coinSection = LayoutInflater.from(context).inflate(R.layout.view_right_charge_cash_coin, this, false)
        addView(coinSection, 0)
        emptyView = coinSection.findViewById(R.id.tv_coin_empty)
        val list = coinSection.findViewById<RecyclerView>(R.id.rv_coin)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The position indexes adapter.data, which is the list last passed to setNewInstance.
        adapter.setOnItemClickListener { _, _, position -> select(adapter.data[position]) }
        // Starts hidden, and only showSelectedCoin makes it visible.
        coinSection.visibility = GONE
    }

    fun setOnSelectCoinListener(listener: (CoinBean) -> Unit) {
        onSelectCoin = listener
    }

    fun setTitleRightCoinView(view: TitleRightCoinView) {
        titleRightCoinView = view
    }

    /** Settings mode: hides the coin list and shows the settings views. */
    fun showSetting() {
        coinSection.visibility = GONE
        // When settingViews returns an empty list, this only hides the coin section.
        settingViews().forEach { it.visibility = VISIBLE }
    }

    /** Coin mode: shows the (refreshed) coin list and hides the settings views. */
    fun showSelectedCoin() {
        settingViews().forEach { it.visibility = GONE }
        coinSection.visibility = VISIBLE
        // Rows are redrawn because convert decides each check mark from Constants.seleceCoin,
        // which may have changed since the last draw.
        notifyDataSetChanged()
    }

    fun setCoinData(coins: List<CoinBean>) {
        // The empty label follows the input, so an empty list shows tv_coin_empty over an empty
        // RecyclerView.
        adapter.setNewInstance(coins.toMutableList())
        emptyView.visibility = if (coins.isEmpty()) VISIBLE else GONE
        setTrcvData()
    }

    /** Shows the selected coin in the header view. */
    fun setTrcvData() {
        // Does nothing until setTitleRightCoinView has linked a header.
        titleRightCoinView?.refreshCoin()
    }

    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    private fun select(coin: CoinBean) {
        // Runs first so that the redraw, the header refresh and the listener all see the new
        // selection.
        SelectCoinUtils.select(coin)
        notifyDataSetChanged()
        setTrcvData()
        EventBus.getDefault().post(coin)
        onSelectCoin(coin)
    }

    private fun settingViews(): List<View> {
        // Gives no views when there is no ViewGroup parent or when the parent is a DrawerLayout;
        // otherwise gives every child of the parent except this panel.
        val group = parent as? android.view.ViewGroup ?: return emptyList()
        if (group is DrawerLayout) return emptyList()
        return (0 until group.childCount).map { group.getChildAt(it) }.filter { it !== this }
    }

    private class CoinAdapter : BaseQuickAdapter<CoinBean, BaseViewHolder>(R.layout.item_core_coin) {
        override fun convert(holder: BaseViewHolder, item: CoinBean) {
            holder.setText(R.id.tv_coin_name, item.currencyType ?: "")
            holder.setText(R.id.tv_coin_balance, SelectCoinUtils.balanceText(item))
            // Rows are matched by currencyType, so every row whose currencyType equals the
            // selected coin's gets the check mark.
            holder.setVisible(R.id.iv_coin_checked, item.currencyType == Constants.seleceCoin?.currencyType)
            val icon = SelectCoinUtils.iconOf(item)
            // Glide loads an icon only when SelectCoinUtils gives a non-empty address.
            if (!icon.isNullOrEmpty()) Glide.with(context).load(icon).into(holder.getView<ImageView>(R.id.iv_coin_icon))
        }
    }
}
