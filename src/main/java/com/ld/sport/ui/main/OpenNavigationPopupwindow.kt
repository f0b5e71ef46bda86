/*
 * Shows a popup of six layouts: the first turns 45 degrees and the other five fly out along an arc
 * to its left, each opening a screen or dialog when tapped. onViewCreated collects the layouts
 * into imageViews, wires the taps, then starts the entry animation, so each item's angle and delay
 * come from its list position. onDismiss snaps every layout back to rest before the base class
 * finishes dismissing.
 */
package com.ld.sport.ui.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.ld.sport.R
import com.ld.sport.ui.betorder.fborder.FBBetOrderActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.recharge_withdrawal.WithdrawalListActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.ShakeUtils
import com.sunfusheng.marqueeview.Utils
import razerdp.basepopup.BasePopupWindow

class OpenNavigationPopupwindow(var mContext: Context) : BasePopupWindow(mContext) {
    /**
     * Holds ll0 to ll5 in that order: index 0 only rotates, and 1 to 5 fan out. It is null until
     * onViewCreated, and both animation methods dereference it with !!, so they need that call
     * first.
     */
    var imageViews: ArrayList<LinearLayout>? = null




    init {
        setContentView(R.layout.layout_open_navigation)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        imageViews = ArrayList()
        var ll0 = findViewById<LinearLayout>(R.id.ll0)
        var ll1 = findViewById<LinearLayout>(R.id.ll1)
        var ll2 = findViewById<LinearLayout>(R.id.ll2)
        var ll3 = findViewById<LinearLayout>(R.id.ll3)
        var ll4 = findViewById<LinearLayout>(R.id.ll4)
        var ll5 = findViewById<LinearLayout>(R.id.ll5)
        var llParent = findViewById<FrameLayout>(R.id.ll_parent)
        llParent.setOnClickListener {
            dismiss()
        }
        // Insertion order fixes each item's index, which selects its arc angle and its start delay
        // in showEnterAnim.
        imageViews?.add(ll0)
        imageViews?.add(ll1)
        imageViews?.add(ll2)
        imageViews?.add(ll3)
        imageViews?.add(ll4)
        imageViews?.add(ll5)



        ll1.setOnClickListener {
            mContext.startActivity(Intent(mContext,PreferentialActivity::class.java))
            dismiss()
        }
        ll2.setOnClickListener {
            // The order screen opens and the popup closes only when the login check returns true;
            // otherwise the popup stays open.
            if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity?))
            { mContext.startActivity(Intent(mContext,FBBetOrderActivity::class.java))
            dismiss()}

        }
        ll3.setOnClickListener {
            // The cast needs mContext to be a FragmentActivity, as the dialog is shown through its
            // supportFragmentManager with an empty tag; ll2, ll4 and ll5 cast the same way for the
            // login check.
            ShareQrCodeDialog().show((mContext as FragmentActivity).supportFragmentManager, "")
            dismiss()
        }


        ll4.setOnClickListener {
            if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity?)) {
                // Once the login check passes, ShakeUtils.shake runs before the withdrawal list
                // opens; ll5 takes the same steps for the recharge list.
                ShakeUtils.shake(mContext)
                WithdrawalListActivity.startWithdrawalListActivity(mContext)
                dismiss()
            }
        }
        ll5.setOnClickListener {
            if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity?)) {
                ShakeUtils.shake(mContext)
                RechargeListActivity.startRechargeListActivity(mContext)
                dismiss()

            }
        }

        // Called last, once all six layouts are in imageViews, so the loop sees every item.
        showEnterAnim(160f)
    }

    override fun onDismiss() {
        // Resets the layouts before super runs, so offsets, alpha and rotation are already at rest
        // when dismissal completes.
        showExitAnim()
        super.onDismiss()
    }

    /**
     * 入场动画
     */
    private fun showEnterAnim(distance: Float) {
        var set: AnimatorSet?
        for (i in 1 until imageViews!!.size) {
            val icon = imageViews!![i]
            var tranX = 0.0
            var tranY = 0.0

            // With six views the angle step is 0.5/4*π = 22.5°, so i=1..5 sit at -45°, -22.5°, 0°,
            // 22.5°, 45° on an arc to the left. With distance 160dp at density 3 (480 px),
            // i=5 lands at about (-239, -339) px and i=3 at (-420, 0) px.
            when (i) {
                5 -> {
                    // The added 100 px shifts the point right of the pure circle; item 3 adds 60
                    // instead.
                    tranX = -Math.cos(((0.5 / (imageViews!!.size - 2)) * 2 * Math.PI)) * Utils.dip2px(mContext, distance) + 100
                    tranY = -Math.sin((0.5 / (imageViews!!.size - 2)) * 2 * Math.PI) * Utils.dip2px(mContext, distance)
                }
                4 -> {
                    tranX = -Math.cos(((0.5 / (imageViews!!.size - 2)) * 1 * Math.PI)) * Utils.dip2px(mContext, distance) + 100
                    tranY = -Math.sin((0.5 / (imageViews!!.size - 2)) * 1 * Math.PI) * Utils.dip2px(mContext, distance)
                }
                3 -> {
                    tranX = -Math.cos(((0.5 / (imageViews!!.size - 2)) * 0 * Math.PI)) * Utils.dip2px(mContext, distance) + 60
                    tranY = -Math.sin((0.5 / (imageViews!!.size - 2)) * 0 * Math.PI) * Utils.dip2px(mContext, distance)
                }
                2 -> {
                    tranX = -Math.cos(((-0.5 / (imageViews!!.size - 2)) * 1 * Math.PI)) * Utils.dip2px(mContext, distance) + 100
                    tranY = -Math.sin((-0.5 / (imageViews!!.size - 2)) * 1 * Math.PI) * Utils.dip2px(mContext, distance)
                }
                1 -> {
                    tranX = -Math.cos(((-0.5 / (imageViews!!.size - 2)) * 2 * Math.PI)) * Utils.dip2px(mContext, distance) +100
                    tranY = -Math.sin((-0.5 / (imageViews!!.size - 2)) * 2 * Math.PI) * Utils.dip2px(mContext, distance)
                }
                else -> {
                    tranX = -Math.cos(((0.5 / (imageViews!!.size - 2)) * (i - 1) * Math.PI)) * Utils.dip2px(mContext, distance) + 100
                    tranY = -Math.sin((0.5 / (imageViews!!.size - 2)) * (i - 1) * Math.PI) * Utils.dip2px(mContext, distance)
                }
            }


            // Each item slides from a quarter of its target offset out to the full offset while
            // fading in; item 3, with X at -420 px, starts at -105 px.
            set = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(
                        icon,
                        "translationX",
                        (tranX * 0.25).toFloat(),
                        tranX.toFloat()
                    ),
                    ObjectAnimator.ofFloat(
                        icon,
                        "translationY",
                        (tranY * 0.25).toFloat(),
                        tranY.toFloat()
                    ),
                    ObjectAnimator.ofFloat(icon, "alpha", 0f, 1f).setDuration(600)
                )
                // Bounce easing makes each item bounce as it reaches its end position.
                interpolator = BounceInterpolator()
                duration = 500
            }
            // Item i waits i*100 ms, so item 1 starts after 100 ms and item 5 after 500 ms.
            set.startDelay = (i * 100).toLong()
            set.start()
        }
        // The index 0 layout turns from 0 to 45 degrees over 300 ms with bounce easing, while the
        // items fan out.
        ObjectAnimator.ofFloat(imageViews!![0], "rotation", 0f, 45f)
            .setDuration(300).run {
                interpolator = BounceInterpolator()
                start()
            }
    }

    /**
     * 退场动画
     */
    private fun showExitAnim() {
        // Values are set at once with no animation: each item returns to its layout position,
        // hidden, and the toggle to 0 degrees.
        for (i in 1 until imageViews!!.size) {
            val icon = imageViews!![i]
            icon.translationX = 0f
            icon.translationY = 0f
            icon.alpha = 0f
        }
        imageViews!![0].rotation = 0f
    }

}
