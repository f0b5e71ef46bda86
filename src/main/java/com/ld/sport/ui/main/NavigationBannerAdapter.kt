/*
 * Shows a paged navigation menu inside a youth Banner. Each page is a list of NavigationItemBean,
 * and onBindView fills that page's inner RecyclerView with a NavigationBannerItemAdapter. A click
 * is routed by the entry's name string resource to an activity, the recharge or withdrawal screen,
 * or a share dialog. After a successful action, the dissmiss callback supplied by the owner runs
 * so the host can close. Several branches cast mContext to FragmentActivity, so the adapter must
 * be built with a context of that type.
 */
package com.ld.sport.ui.main

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ld.sport.R
import com.ld.sport.http.Beans
import com.ld.sport.ui.betorder.fborder.FBBetOrderActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.me.invite.CustomerServiceActivity
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.preferential.RedPreferentialActivity
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.recharge_withdrawal.WithdrawalListActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.NoDoubleClickUtils
import com.ld.sport.ui.utils.ShakeUtils
import com.youth.banner.adapter.BannerAdapter

/**
 * mDatas goes to BannerAdapter as the page list: each outer element becomes one banner page, and
 * its inner list becomes the entries shown on that page.
 */
class NavigationBannerAdapter(
    var mContext: Context,
    var mDatas: List<List<Beans.NavigationItemBean>>,
    var dissmiss: () -> Unit
) : BannerAdapter<List<Beans.NavigationItemBean>, NavigationBannerAdapter.NavigationImageHolder>(mDatas) {
    override fun onBindView(
        holder: NavigationImageHolder,
        data: List<Beans.NavigationItemBean>?,
        position: Int,
        size: Int
    ) {
        // A null page binds nothing and leaves rlv's current adapter unchanged.
        if (data != null) {
            // A new item adapter is made on every bind, so the click listener below reads the list
            // of the page being bound.
            val adapter = NavigationBannerItemAdapter()
            holder.rlv.adapter = adapter
            adapter.setNewInstance(data.toMutableList())
            // The when matches the clicked entry's name resource id. Ids that are not listed fall
            // through with no action and do not close the host.
            adapter.setOnItemClickListener { _, _, i ->
                when (adapter.data[i].name) {
                    R.string.bet_list -> {
                        // Only a true result from isLoginAndShowDialog opens the bet order screen
                        // and closes the host. The cast throws ClassCastException if mContext is
                        // not a FragmentActivity.
                        if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity)) {
                            val intent = Intent(mContext, FBBetOrderActivity::class.java)
                            mContext.startActivity(intent)
                            dissmiss.invoke()
                        }
                    }

                    R.string.charge -> {
                        if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity)) {
                            // The shake runs before the recharge list opens, and both happen only
                            // after the login check passed.
                            ShakeUtils.shake(mContext)
                            RechargeListActivity.startRechargeListActivity(mContext)
                            dissmiss.invoke()
                        }
                    }

                    // Customer service and preferential have no login check and close the host
                    // right after starting the activity.
                    R.string.customer_service_navigation -> {
                        mContext.startActivity(
                            Intent(
                                mContext,
                                CustomerServiceActivity::class.java
                            )
                        )
                        dissmiss.invoke()
                    }

                    R.string.preferential -> {
                        mContext.startActivity(
                            Intent(
                                mContext,
                                PreferentialActivity::class.java
                            )
                        )
                        dissmiss.invoke()
                    }

                    R.string.receive_red -> {
                        // A tap that isFastClick reports as fast returns before the login check,
                        // so it starts nothing and does not dismiss.
                        if (NoDoubleClickUtils.isFastClick())
                            return@setOnItemClickListener
                        if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity)) {
                            mContext.startActivity(
                                Intent(
                                    mContext,
                                    RedPreferentialActivity::class.java
                                )
                            )
                            dissmiss.invoke()
                        }
                    }

                    R.string.share -> {
                        // The share dialog uses the activity's supportFragmentManager with an
                        // empty tag, and the host is dismissed right after show is called.
                        ShareQrCodeDialog().show(
                            (mContext as FragmentActivity).supportFragmentManager,
                            ""
                        )
                        dissmiss.invoke()
                    }

                    R.string.withdrawal -> {
                        if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity)) {
                            ShakeUtils.shake(mContext)
                            WithdrawalListActivity.startWithdrawalListActivity(mContext)
                            dissmiss.invoke()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): NavigationImageHolder {
        // attachToRoot is false because the banner adds the page view to its parent itself.
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_banner_navigation, parent, false)
        return NavigationImageHolder(view)
    }

    class NavigationImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The inner list is looked up once per holder, so onBindView only replaces its adapter.
         */
        var rlv: RecyclerView = view.findViewById(R.id.rlv)
    }

}
