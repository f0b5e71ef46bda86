/*
 * Runs the deposit screen: a hand-built tab row above a ViewPager2. pages starts with the bank
 * page under a local title. When queryDepositTypes answers, a type "0" renames that first page and
 * every other type is appended; then the adapter is notified and the tabs are rebuilt.
 * createFragment picks BankReachargeFragment for "0" and OtherReachargeFragment otherwise, passing
 * the depositType. showTabs runs on create, on each page change and after the load, so the
 * highlighted tab follows viewPager.currentItem.
 */
package com.ld.sport.ui.recharge_withdrawal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.Beans
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.recharge_withdrawal.recharge_onespace.BankReachargeFragment
import com.ld.sport.ui.recharge_withdrawal.recharge_onespace.OtherReachargeFragment
import com.ld.sport.ui.utils.SizeUtils

/**
 * Deposit screen: a tab row over a ViewPager2. The first page is the bank transfer (depositType "0"),
 * then one OtherReachargeFragment for every other deposit type the backend lists.
 */
class RechargeListActivity : BaseCustomerServiceActivity() {
    /** Pages as (depositType, tab title). */
    private val pages = mutableListOf<Pair<String, String>>()
    /**
     * Assigned in onCreate before anything reads it; showTabs depends on it for the current page.
     */
    private lateinit var viewPager: ViewPager2
    private lateinit var tabRow: LinearLayout

    override fun getLayoutId(): Int = R.layout.activity_recharge_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(R.string.charge))
        viewPager = findViewById(R.id.vp_recharge)
        tabRow = findViewById(R.id.ll_recharge_tabs)
        // Added before the adapter so the pager has one page while the types load; the backend's
        // type "0" later only renames it.
        pages.add("0" to LanguageManager.getString(R.string.rch_tab_bank))
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = pages.size
            override fun createFragment(position: Int): Fragment = pages[position].first.let {
                // For example, pages [("0", bank), ("3", X)] gives the bank fragment at 0 and
                // OtherReachargeFragment("3") at 1.
                if (it == "0") BankReachargeFragment(it) else OtherReachargeFragment(it)
            }
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showTabs()
                // The coupon choice is shared by all pages, so the shown page refreshes its label.
                val page = supportFragmentManager.findFragmentByTag("f$position")
                // A page that is not created yet gives null and is skipped.
                page?.setUserVisibleHint(true)
            }
        })
        showTabs()
        TicketControllerLoader.getInstance().queryDepositTypes(Constant.CURRENCY_TYPE)
            .subscribe(object : ErrorHandleSubscriber<List<Beans.DepositTypeBean>>(RxErrorHandler.newInstance(this)) {
                override fun onNext(types: List<Beans.DepositTypeBean>) {
                    types.forEach {
                        // Keeps the first page as the bank page and only takes the backend's
                        // title.
                        if (it.depositType == "0") pages[0] = "0" to it.name
                        else pages.add(it.depositType to it.name)
                    }
                    viewPager.adapter?.notifyDataSetChanged()
                    showTabs()
                }

                // Left empty; the pages and tabs are updated in onNext.
                override fun onComplete() {}
            })
    }

    /** Rebuilds the tab row; the current page's tab takes the site colour. */
    private fun showTabs() {
        tabRow.removeAllViews()
        pages.forEachIndexed { index, page ->
            val tab = TextView(this)
            tab.text = page.second
            tab.gravity = Gravity.CENTER
            // 12 dp horizontal and 6 dp vertical padding, converted to pixels.
            val padding = SizeUtils.dp2px(this, 12f)
            tab.setPadding(padding, padding / 2, padding, padding / 2)
            tab.isSelected = index == viewPager.currentItem
            // Constants.overallColor must be a colour string that Color.parseColor accepts, or
            // this call throws.
            tab.setTextColor(if (tab.isSelected) Color.parseColor(Constants.overallColor) else Color.GRAY)
            // Changing currentItem fires onPageSelected, which rebuilds the tabs with the new
            // highlight.
            tab.setOnClickListener { viewPager.currentItem = index }
            tabRow.addView(tab)
        }
    }

    companion object {
        @JvmStatic
        fun startRechargeListActivity(context: Context?) {
            // A null context starts nothing.
            context ?: return
            val intent = Intent(context, RechargeListActivity::class.java)
            // Outside an Activity, such as an application context, startActivity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
