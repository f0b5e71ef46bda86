/*
 * Popup that hosts the navigation banner. The init block sets its layout, and onViewCreated makes
 * a tap on ll_parent dismiss the popup and passes the banner view to initBanner. initBanner builds
 * one page of six entries, attaches a NavigationBannerAdapter whose dissmiss callback closes this
 * popup, and styles the indicator. Auto-loop is off and the banner is stopped, so the page does
 * not advance by itself.
 */
package com.ld.sport.ui.main

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.Beans
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.Indicator
import razerdp.basepopup.BasePopupWindow

class OpenBannerNavigationPopupwindow(var mContext: Context) : BasePopupWindow(mContext) {

    init {
        setContentView(R.layout.layout_banner_open_navigation)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        findViewById<FrameLayout>(R.id.ll_parent).setOnClickListener {
            dismiss()
        }
        var banner = findViewById<View>(R.id.banner)
        // The cast needs the banner view to be a Banner. Its type arguments are erased and not
        // checked at runtime.
        initBanner(banner as Banner<List<Beans.NavigationItemBean>, NavigationBannerAdapter>)
    }

    private fun initBanner(mBanner: Banner<List<Beans.NavigationItemBean>, NavigationBannerAdapter>) {
        val list = mutableListOf<List<Beans.NavigationItemBean>>()
        var list1 = mutableListOf<Beans.NavigationItemBean>()
        list1.add(
            Beans.NavigationItemBean(
                R.drawable.icon_right_charge,
                R.string.charge,
            )
        )
        list1.add(
            Beans.NavigationItemBean(
                R.drawable.icon_withdrawal,
                R.string.withdrawal,
            )
        )
        list1.add(
            Beans.NavigationItemBean(
                R.drawable.icon_share_app,
                R.string.share,
            )
        )
        list1.add(
            Beans.NavigationItemBean(
                R.drawable.icon_arcmenu_preferential,
                R.string.preferential,
            )
        )
        list1.add(
            Beans.NavigationItemBean(
                R.drawable.icon_arcmenu_bet_list,
                R.string.bet_list,
            )
        )
        list1.add(
            Beans.NavigationItemBean(
                R.drawable.icon_customer_service,
                R.string.customer_service_navigation,
            )
        )

        // list1 is the only page, so the banner has a single page holding all six entries in the
        // order they were added.
        list.add(list1)
        // If getContext() returns null, no adapter or indicator is set up.
        getContext()?.let {
            val adapter = NavigationBannerAdapter(it, list, dissmiss = {
                dismiss()
            })
            mBanner.setAdapter(adapter)
            mBanner.setOnBannerListener { data, position -> }
            // The circleindicator view must implement Indicator or the cast throws. Passing false
            // keeps the view where the layout placed it.
            mBanner.setIndicator(findViewById<View>(R.id.circleindicator) as Indicator, false)
            // Color.parseColor throws IllegalArgumentException if Constants.overallColor is not a
            // valid color string.
            mBanner.setIndicatorSelectedColor(Color.parseColor(Constants.overallColor))
            mBanner.setIndicatorNormalColor(Color.parseColor("#999999"))
            mBanner.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            mBanner.setIndicatorSelectedWidth(20)
            mBanner.setIndicatorNormalWidth(20)
            mBanner.setIndicatorSpace(10)
            if (mBanner.getAdapter() !is NavigationBannerAdapter || mBanner.getAdapter() == null) {
                mBanner.setAdapter(NavigationBannerAdapter(it, list, dissmiss = {
                    dismiss()
                })) //添加适配器
            }

            // Looping is disabled and stop() halts any running loop.
            mBanner.isAutoLoop(false)
            mBanner.stop()
        }

    }

    override fun onDismiss() {
        super.onDismiss()
    }
}
