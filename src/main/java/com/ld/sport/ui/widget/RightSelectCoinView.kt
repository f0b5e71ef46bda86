/*
 * Shows a label that reads either the localized "All" or the selected coin's currencyType, and two
 * flags drive it: showAll decides whether the menu offers "All", and allPicked decides which label
 * shows. A tap finds the hosting FragmentActivity, fetches the coins through
 * SelectCoinUtils.getCoinData and builds a PopupMenu from them. A pick updates allPicked; a real
 * coin is also selected and posted on the default EventBus before the label refreshes.
 */
package com.ld.sport.ui.widget

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.SelectCoinUtils
import org.greenrobot.eventbus.EventBus

/**
 * Title-bar currency picker: shows "All" or the selected coin; a tap lists the wallet's coins
 * (plus "All" unless [setNotAll] was called) and a pick selects that coin app-wide.
 */
class RightSelectCoinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var showAll = true
    private var allPicked = true
    private val textView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_right_select_coin, this, true)
        textView = findViewById(R.id.tv_select_coin)
        setOnClickListener { openList() }
        refresh()
    }

    /** Offers only real coins (no "All"); shows the selected coin. */
    fun setNotAll() {
        showAll = false
        allPicked = false
        refresh()
    }

    private fun refresh() {
        textView.text = if (allPicked) LanguageManager.getString(R.string.core_all)
        else Constants.seleceCoin?.currencyType ?: ""
    }

    private fun openList() {
        val activity = activityOf(context) ?: return
        SelectCoinUtils.getCoinData(activity) { coins ->
            val menu = PopupMenu(context, this)
            // "All" gets item id -1 and order 0, and each coin gets its list index as id and index
            // + 1 as order, so "All" sorts first and an id maps straight back into coins; for
            // example, the third coin has id 2.
            if (showAll) menu.menu.add(0, -1, 0, LanguageManager.getString(R.string.core_all))
            coins.forEachIndexed { index, coin -> menu.menu.add(0, index, index + 1, coin.currencyType ?: "") }
            menu.setOnMenuItemClickListener { item ->
                allPicked = item.itemId == -1
                if (!allPicked) {
                    val coin = coins[item.itemId]
                    SelectCoinUtils.select(coin)
                    EventBus.getDefault().post(coin)
                }
                refresh()
                true
            }
            menu.show()
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches a FragmentActivity; a null result makes
     * openList return without showing a menu.
     */
    private fun activityOf(context: Context): FragmentActivity? = when (context) {
        is FragmentActivity -> context
        is ContextWrapper -> activityOf(context.baseContext)
        else -> null
    }
}
