/*
 * Drives the account screen: it switches the layout between logged-in and logged-out states, wires
 * the entry rows to their screens, and keeps balance, profile, VIP progress and unread count in
 * step with the server. onViewCreated registers with EventBus, then runs initView and
 * initListener. onResume, onHiddenChanged and the login event each fetch server data again while a
 * user is logged in, and the responses write straight into views found through requireView().
 * Preferences in AppSPUtils (eye, vibration, isAutoBask, timezone_gmt) and flags in Constants
 * decide what is shown. The EventBus subscribers are active only between onViewCreated and
 * onDestroyView.
 */
package com.ld.sport.ui.me

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.AmountInMessage
import com.ld.sport.http.bean.BusinessAgentBean
import com.ld.sport.http.bean.CoinBean
import com.ld.sport.http.bean.PersonalInfoRequestBean
import com.ld.sport.http.bean.UserInfoDetailsBean
import com.ld.sport.http.bean.UserVipBaen
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.http.eventbus.LoginEventMessage
import com.ld.sport.http.eventbus.ModityTimeZoneEventMessage
import com.ld.sport.http.eventbus.RefreshBlanceEventMessage
import com.ld.sport.ui.base.BaseFragment
import com.ld.sport.ui.betorder.fborder.FBBetOrderActivity
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.language.LanguageUtil
import com.ld.sport.ui.language.SelectLanguageActivity
import com.ld.sport.ui.language.SettingTimeZoneActivity
import com.ld.sport.ui.login.BindOrVerifyPhoneActivity
import com.ld.sport.ui.login.LoginActivity
import com.ld.sport.ui.login.RegisterActivity
import com.ld.sport.ui.main.MainActivity
import com.ld.sport.ui.main.maindialogs.ModifyPasswordFragmentDialog
import com.ld.sport.ui.main.updata.CheckVersionDialogUtils
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ApplyCooperationActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.BusinessAgencyApplyActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.BusinessAgencyHomeActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.BusinessAgencyRejectActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.me.exchange.ExchangeActivity
import com.ld.sport.ui.me.invite.CustomerServiceActivity
import com.ld.sport.ui.me.invite.DepositWithdrawalsActivity
import com.ld.sport.ui.me.invite.InviteFriendsActivity
import com.ld.sport.ui.me.personalinformation.MessageCenterActivity
import com.ld.sport.ui.me.personalinformation.PersonalInfoActivity
import com.ld.sport.ui.me.rebate.ReportFormActivity
import com.ld.sport.ui.me.rebate.SelfHelpRebateActivity
import com.ld.sport.ui.me.security_center.AccountManageActivity
import com.ld.sport.ui.me.security_center.SafeCenterActivity
import com.ld.sport.ui.me.sponsor.SponsorActivity
import com.ld.sport.ui.me.transactions.TransactionsRecordActivity
import com.ld.sport.ui.me.vip.VipActivity
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.recharge_withdrawal.WithdrawalListActivity
import com.ld.sport.ui.sport.FBSportLeagueMatchBeanFactory
import com.ld.sport.ui.sport.matchresult.MatchResultActivity
import com.ld.sport.ui.sport.matchresult.MatchSettingActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.CopyUtils
import com.ld.sport.ui.utils.LodingUtils
import com.ld.sport.ui.utils.NoDoubleClickUtils
import com.ld.sport.ui.utils.SelectCoinUtils
import com.ld.sport.ui.utils.ShakeUtils
import com.ld.sport.ui.utils.removeZero
import com.ld.sport.ui.widget.RightChargeCashCoinView
import com.ld.sport.ui.widget.TipsFragmentDialog
import com.luck.picture.lib.tools.SPUtils
import com.luck.picture.lib.tools.ToastUtils

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Declared open, so it can be subclassed. Its own mutable state is two fields: oftenOpen for the
 * expandable section and isFirst for the one-time notification. Everything else lives in views and
 * shared preferences.
 */
open class MeFragment : BaseFragment() {
    /**
     * Toggle state for ll_load, read before it is flipped: true means the next click expands
     * ll_more. It starts false, and the performClick at the end of initListener flips it to true
     * after collapsing the section.
     */
    var oftenOpen = false

    /**
     * Inflates fragment_me without attaching it to container, because the fragment manager adds
     * the returned view itself. All setup waits for onViewCreated, when requireView() becomes
     * valid.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and removed in onDestroyView. Every subscriber below reads views through
        // requireView().
        EventBus.getDefault().register(this)
        // Locking the drawer closed stops swipe gestures from opening the coin drawer, while
        // openDrawer and closeDrawer calls in code, such as the ll_coin click, still work.
        requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        initView()
        initListener()
    }

    /**
     * Runs again after every login change and after the eye toggle, so it rebuilds the
     * login-dependent visibility in both branches rather than relying on earlier state. In the
     * logged-in branch the eye icon follows the eye preference: false, the default, gives
     * icon_me_eye1 and true gives icon_me_eye2.
     */
    @SuppressLint("SetTextI18n")
    fun initView() {
        // Shows the installed versionName with a V prefix. Example: versionName 2.3.1 shows
        // V2.3.1. getPackageInfo throws NameNotFoundException if the package name is not found.
        requireView().findViewById<TextView>(R.id.tv_version).setText("V" + requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionName)
        if (AppSPUtils.getInstance().isLogin()) {
            requireView().findViewById<LinearLayout>(R.id.ll_logined).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.ll_vip_logined).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_logout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_vip_level).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_to_login).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.ll_vip_no_login).visibility = View.GONE
            if (!AppSPUtils.getInstance().getBoolean("eye")) {
                view?.findViewById<ImageView>(R.id.iv_eye)?.setImageResource(R.drawable.icon_me_eye1)
            } else {
                view?.findViewById<ImageView>(R.id.iv_eye)?.setImageResource(R.drawable.icon_me_eye2)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_logined).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_logout).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.ll_vip_logined).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_to_login).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.ll_vip_no_login).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_vip_level).visibility = View.GONE
            // After a logout nothing of the last user stays: no unread badge, the default avatar and coin icon.
            requireView().findViewById<TextView>(R.id.tv_zhanneix_tips).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_personal_info).setImageResource(R.drawable.ledong_icon)
            requireView().findViewById<ImageView>(R.id.iv_currency).setImageResource(R.drawable.ledong_icon)
        }
        // Constants.isSponsor controls both the sponsor row and its divider view_sponsor, so they
        // appear and disappear together.
        if (Constants.isSponsor) {
            requireView().findViewById<LinearLayout>(R.id.ll_sponsor).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_sponsor).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_sponsor).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_sponsor).visibility = View.GONE
        }
        // Only the exact string "1" shows the theme-style row and its divider; any other value
        // hides both.
        if (Constants.isShowTopic == "1") {
            requireView().findViewById<LinearLayout>(R.id.ll_theme_style).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_theme_style).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_theme_style).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_theme_style).visibility = View.GONE
        }
        // The VIP progress bars are optional in the layout. The null check on progressBar guards
        // all three tints, so progressBar1 and progressBar2 must exist whenever progressBar does,
        // or requireView().findViewById returns null and the call fails.
        if (view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
            setProgressBarBackground(requireView().findViewById<ProgressBar>(R.id.progressBar))
            setProgressBarBackground(requireView().findViewById<ProgressBar>(R.id.progressBar1))
            setProgressBarBackground(requireView().findViewById<ProgressBar>(R.id.progressBar2))
        }
        // refreshMode runs last, so the day/night/auto selector matches AppCompat's current
        // default mode each time initView is re-run.
        refreshMode()
    }

    /**
     * Tints the fill of one bar with Constants.overallColor. The progress drawable must be a
     * LayerDrawable whose android.R.id.progress layer is a ScaleDrawable wrapping a
     * GradientDrawable; with any other structure one of the casts throws. mutate() gives this bar
     * its own drawable state, so the recolouring does not spread to other views built from the
     * same resource.
     */
    private fun setProgressBarBackground(progressView: ProgressBar) {
        val progressDrawable: Drawable? = progressView.progressDrawable
        val backgroundDrawable: Drawable? = (progressDrawable as? LayerDrawable)?.findDrawableByLayerId(android.R.id.progress)?.mutate()
        val scaleDrawable = backgroundDrawable as ScaleDrawable
        val gradientDrawable: GradientDrawable = scaleDrawable.drawable as GradientDrawable
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB, and throws
        // IllegalArgumentException for a string it cannot parse.
        gradientDrawable.let {
            it.setColor(Color.parseColor(Constants.overallColor))
        }

        // Assigning the drawable again makes the bar pick up the tinted layer. Below Lollipop the
        // bare ScaleDrawable is set instead of the whole layer list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressView.progressDrawable = progressDrawable
        } else {
            progressView.progressDrawable = scaleDrawable
        }
    }


    /**
     * Highlights exactly one of the three mode buttons when the mode is recognised: the chosen one
     * gets white text and the bg_cb222f_12 background, and the other two get grey text and no
     * background. FOLLOW_SYSTEM and UNSPECIFIED both highlight tv_auto. Any other mode, such as
     * MODE_NIGHT_AUTO_BATTERY, matches no branch and leaves the buttons as they were.
     */
    private fun refreshMode() {
        // 获取当前的夜间模式
        val currentNightMode = AppCompatDelegate.getDefaultNightMode()

        // 根据当前的夜间模式来更新按钮的文本颜色或选中状态
        if (currentNightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            requireView().findViewById<TextView>(R.id.tv_daytime).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tv_at_night).setTextColor(resources.getColor(R.color.color_999999))
            requireView().findViewById<TextView>(R.id.tv_auto).setTextColor(resources.getColor(R.color.color_999999))
            requireView().findViewById<TextView>(R.id.tv_daytime).setBackgroundResource(R.drawable.bg_cb222f_12)
            requireView().findViewById<TextView>(R.id.tv_at_night).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.tv_auto).setBackgroundResource(0)
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            requireView().findViewById<TextView>(R.id.tv_daytime).setTextColor(resources.getColor(R.color.color_999999))
            requireView().findViewById<TextView>(R.id.tv_at_night).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tv_auto).setTextColor(resources.getColor(R.color.color_999999))
            requireView().findViewById<TextView>(R.id.tv_daytime).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.tv_at_night).setBackgroundResource(R.drawable.bg_cb222f_12)
            requireView().findViewById<TextView>(R.id.tv_auto).setBackgroundResource(0)
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
        ) {
            requireView().findViewById<TextView>(R.id.tv_daytime).setTextColor(resources.getColor(R.color.color_999999))
            requireView().findViewById<TextView>(R.id.tv_at_night).setTextColor(resources.getColor(R.color.color_999999))
            requireView().findViewById<TextView>(R.id.tv_auto).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.tv_daytime).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.tv_at_night).setBackgroundResource(0)
            requireView().findViewById<TextView>(R.id.tv_auto).setBackgroundResource(R.drawable.bg_cb222f_12)
        }
    }

    /**
     * Sets the starting state of the exchange rows and the vibration switch, then attaches the
     * click handlers. It ends by collapsing the expandable section and filling the auto-rebate
     * switch and the language and time-zone labels. Account rows open their screen only after
     * isLoginAndShowDialog returns true. The settings, help, results, share and language rows work
     * without a login.
     */
    fun initListener() {
        // Constants.isExchange controls both exchange entries, ll_exchange1 and ll_exchange. The
        // ?. lookups skip any row the layout lacks.
        if (Constants.isExchange) {
            view?.findViewById<LinearLayout>(R.id.ll_exchange1)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.ll_exchange)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_exchange1)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_exchange)?.visibility = View.GONE
        }
        // vibration defaults to true when it has never been stored, so the switch starts in the
        // open position.
        if (AppSPUtils.getInstance().getBoolean("vibration", true)) {
            requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_open)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_close)
        }

        // The shake runs before the fast-click check, so an ignored rapid tap still vibrates. The
        // mode is stored and applied only when it differs from the current one. AppCompat applies
        // a changed default mode to running activities, which can recreate them.
        requireView().findViewById<TextView>(R.id.tv_daytime).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            if (NoDoubleClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                // nightMode records the choice as "1" for day, "2" for night and "3" for auto;
                // each of the three handlers writes its own code.
                SPUtils.getInstance().put("nightMode", "1")  // 存储夜间模式状态
                toggleNightModeWithAnimation(AppCompatDelegate.MODE_NIGHT_NO)
                refreshMode()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_at_night).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            if (NoDoubleClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                SPUtils.getInstance().put("nightMode", "2")  // 存储夜间模式状态
                toggleNightModeWithAnimation(AppCompatDelegate.MODE_NIGHT_YES)
                refreshMode()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_auto).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            if (NoDoubleClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Auto counts as already selected under both FOLLOW_SYSTEM and UNSPECIFIED, matching
            // refreshMode. Choosing auto stores FOLLOW_SYSTEM.
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                && AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
            ) {
                SPUtils.getInstance().put("nightMode", "3")  // 存储夜间模式状态
                toggleNightModeWithAnimation(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                refreshMode()
            }
        }
        // Flips the vibration preference and redraws the switch. The shake runs only when
        // vibration is being turned on, after the new value is stored, so the user feels the
        // change. Turning it off stays silent.
        requireView().findViewById<ImageView>(R.id.iv_vibration).setOnClickListener {
            val isOpen = AppSPUtils.getInstance().getBoolean("vibration", true)
            AppSPUtils.getInstance().put("vibration", !isOpen)
            if (!isOpen) {
                ShakeUtils.shake(requireActivity())
                requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_open)
            } else {

                requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_close)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_language).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), SelectLanguageActivity::class.java))
        }

        //赞助商
        requireView().findViewById<LinearLayout>(R.id.ll_sponsor).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), SponsorActivity::class.java))
        }

        //选择币种
        requireView().findViewById<LinearLayout>(R.id.ll_coin).setOnClickListener {
            // showSelectedCoin refreshes the coin view before the drawer state is checked. The
            // click then toggles the end drawer: it opens the drawer when closed and closes it
            // when open.
            requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).showSelectedCoin()
            if (!requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).isDrawerOpen(Gravity.END)) {
                //先判断用户是否登录
                if (AppSPUtils.getInstance().isLogin()) {

                }
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(Gravity.END)
            } else {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(Gravity.END)
            }
        }

        // This row and the other account rows share one pattern: when isLoginAndShowDialog returns
        // false, the click ends before the shake and the navigation.
        requireView().findViewById<ImageView>(R.id.iv_personal_info).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), PersonalInfoActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_report).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), ReportFormActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_transaction_records).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())

            startActivity(Intent(requireActivity(), TransactionsRecordActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_deposit_withdrawals).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), DepositWithdrawalsActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.rl_invite_friends).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), InviteFriendsActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_to_login).setOnClickListener {
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivity(Intent(requireActivity(), RegisterActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_recharge).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            // Recharge and withdrawal open through static start helpers on their activities
            // instead of a plain Intent.
            RechargeListActivity.startRechargeListActivity(requireActivity());
        }
        requireView().findViewById<LinearLayout>(R.id.ll_withdrawal).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            WithdrawalListActivity.startWithdrawalListActivity(requireActivity());
        }


        //自助返水
        requireView().findViewById<LinearLayout>(R.id.ll_rebate).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), SelfHelpRebateActivity::class.java))
        }
        //额度转换
        requireView().findViewById<LinearLayout>(R.id.ll_exchange).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), ExchangeActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_safe_setting_layout).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), SafeCenterActivity::class.java))
        }


        //商务合作
        requireView().findViewById<LinearLayout>(R.id.ll_bussiness_cooperation).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            // businessAgent asks the server which cooperation screen applies before it navigates.
            businessAgent()
        }

        view?.findViewById<LinearLayout>(R.id.tv_vip_details)?.setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), VipActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.ll_order_record).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), FBBetOrderActivity::class.java))
        }

        // For a logged-in user this click does nothing after the login check.
        requireView().findViewById<FrameLayout>(R.id.ll_vip_no_login).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
        }
        // The message centre opens without a login check, unlike the account rows.
        requireView().findViewById<RelativeLayout>(R.id.inner_message).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), MessageCenterActivity::class.java))
        }
        //帮助中心
        requireView().findViewById<ImageView>(R.id.iv_customer_service).setOnClickListener {
            startActivity(Intent(requireActivity(), CustomerServiceActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.ll_helper_center).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), CustomerServiceActivity::class.java))
        }
        //赛事成绩
        requireView().findViewById<LinearLayout>(R.id.ll_match_result).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), MatchResultActivity::class.java))
        }
        //比赛设置
        requireView().findViewById<LinearLayout>(R.id.ll_match_setting).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            startActivity(Intent(requireActivity(), MatchSettingActivity::class.java))
        }
        //检测版本
        requireView().findViewById<LinearLayout>(R.id.ll_updata).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            // checkVersion receives three empty callbacks, so nothing in this fragment reacts to
            // the outcome of the check.
            CheckVersionDialogUtils.checkVersion(requireActivity(), childFragmentManager, {}, {}, {})
        }
        // Here the shake comes before the login check, unlike the other account rows, so a
        // logged-out tap still vibrates.
        requireView().findViewById<LinearLayout>(R.id.ll_bind_car).setOnClickListener {
            ShakeUtils.shake(requireActivity())
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            startActivity(Intent(requireActivity(), AccountManageActivity::class.java))
        }
        // Flips the eye preference. selectCoin then redraws the balance, masking it when eye is
        // true, and initView swaps the icon. Example: eye false becomes true, the balance shows
        // ****** and the icon becomes icon_me_eye2.
        view?.findViewById<ImageView>(R.id.iv_eye)?.setOnClickListener {
            val eyeIsShow = !AppSPUtils.getInstance().getBoolean("eye", false)
            AppSPUtils.getInstance().put("eye", eyeIsShow)
            selectCoin(Constants.seleceCoin)

            initView()
        }

        // The confirm callback logs out and posts LoginEventMessage. This fragment's own onEvent
        // receives it and re-runs initView, which now takes the logged-out branch. The dialog's
        // left view is hidden.
        requireView().findViewById<LinearLayout>(R.id.ll_logout).setOnClickListener {
            val logoutDialog = TipsFragmentDialog(LanguageManager.getString(R.string.logout_tips), "", "", LanguageManager.getString(R.string.confirm)) {
                AppSPUtils.getInstance().logout()
                EventBus.getDefault().post(LoginEventMessage())
            }
            logoutDialog.setIvImageResource(R.drawable.icon_logout)
            logoutDialog.setLeftViewVisibility(View.GONE)
            logoutDialog.show(childFragmentManager, "")
        }
        // clearMemory runs on the main thread. clearDiskCache runs on a new thread because Glide
        // requires disk clearing off the main thread.
        requireView().findViewById<LinearLayout>(R.id.ll_clean_cache).setOnClickListener {
            val cleanCacheDialog = TipsFragmentDialog(LanguageManager.getString(R.string.confirm_clean_cache), "", LanguageManager.getString(R.string.cancle), LanguageManager.getString(R.string.confirm)) {
                val glide = Glide.get(requireContext())
                glide.clearMemory()
                Thread { glide.clearDiskCache() }.start()
            }
            cleanCacheDialog.setLeftViewVisibility(View.GONE)
            cleanCacheDialog.show(childFragmentManager, "")
        }
        //分享推广
        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            // The QR share dialog opens without a login check.
            ShareQrCodeDialog().show(childFragmentManager, "")
        }
        //自助返水
        requireView().findViewById<ImageView>(R.id.iv_auto_bask).setOnClickListener {
            //先判断用户是否登录
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(requireActivity())) {
                return@setOnClickListener
            }
            // autobask sends the opposite of the stored isAutoBask value. The switch icon changes
            // only after the server accepts it.
            autobask()
        }
        //时区
        requireView().findViewById<LinearLayout>(R.id.ll_time_zone).setOnClickListener {

            // Opens time-zone settings without a login check. refreshLanguageView redraws the
            // label whenever a ModityTimeZoneEventMessage arrives.
            startActivity(Intent(context, SettingTimeZoneActivity::class.java))
        }
        // Builds a new PopupWindow on each accepted tap, anchored below the tapped row. The
        // transparent background, together with outside-touchable and focusable, lets a tap
        // outside or the back key close it. The fast-click check keeps a double tap from stacking
        // two popups.
        view?.findViewById<LinearLayout>(R.id.ll_up_level_tips)?.setOnClickListener {
            if (NoDoubleClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            val typeWindow = PopupWindow(requireActivity())
            val view = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_popup_user_num, null)
            // queryVip sets the tag. "2" (the non-upgrade status) picks up_level_tips_me; "1", or
            // no tag because VIP data has not loaded, picks suspend_level_tips.
            if (it.tag != null && it.tag.toString() == "2") {
                view.findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv).text = String.format(LanguageManager.getString(R.string.up_level_tips_me))
            } else {
                view.findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv).text = String.format(LanguageManager.getString(R.string.suspend_level_tips))
            }
            typeWindow.contentView = view
            typeWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            typeWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            typeWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            typeWindow.isOutsideTouchable = true
            typeWindow.isFocusable = true
            typeWindow.showAsDropDown(it, 0, 0)
        }
        // Uses oftenOpen as read before the flip. false collapses ll_more, shows the load-more
        // text and sets the arrow rotation to 0. true expands it, shows the retract text and turns
        // the arrow 180 degrees. ll_load itself stays visible.
        requireView().findViewById<View>(R.id.ll_load).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ll_more).visibility = if (oftenOpen) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tv_load_more).text = LanguageManager.getString(if (oftenOpen) R.string.game_type_load_retract else R.string.game_type_load_more)
            requireView().findViewById<ImageView>(R.id.iv_load_more).rotation = if (oftenOpen) 180f else 0f
            oftenOpen = !oftenOpen
            requireView().findViewById<View>(R.id.ll_load).visibility = View.VISIBLE
        }
        // The synthetic click runs with oftenOpen false, so the section starts collapsed and the
        // user's first tap expands it.
        requireView().findViewById<View>(R.id.ll_load).performClick()
        // The auto-rebate switch and the labels are filled from local preferences here, so they
        // show before any profile response arrives.
        refreshAutoBask()
        initLanguageView()
    }

    /**
     * Routes by the server's answer. When isCooperate is "1", cooperateStatus "0" and "4" open
     * ApplyCooperationActivity, "1" opens BusinessAgencyApplyActivity and "3" opens
     * BusinessAgencyRejectActivity, each with the five contact fields. Any other status, such as
     * "2", opens nothing. Any isCooperate other than "1" opens BusinessAgencyHomeActivity.
     * onComplete and onError both call LodingUtils.dissmiss. An error toasts its message, or the
     * request-failed text when the message is null.
     */
    private fun businessAgent() {
        TicketControllerLoader.getInstance().queryIsCooperate().subscribe(object : ErrorHandleSubscriber<BusinessAgentBean>(RxErrorHandler.newInstance(activity)) {
            override fun onNext(response: BusinessAgentBean) {
                if (response.isCooperate == "1") {
                    // 代理申请
                    when( response.cooperateStatus) {
                        // 未发起
                        "0"-> {
                            ApplyCooperationActivity.startApplyCooperationActivity(requireContext(),response.eMail,response.businessQq,response.businessSkype,response.telegarm,response.whatsapp)
                        }
                        // 展示框信息内容
                        "1"-> {
                            BusinessAgencyApplyActivity.startBusinessAgencyApplyActivity(requireContext(),response.eMail,response.businessQq,response.businessSkype,response.telegarm,response.whatsapp)

                        }
                        // 拒绝
                        "3"-> {
                            BusinessAgencyRejectActivity.startBusinessAgencyRejectActivity(requireContext(),response.eMail,response.businessQq,response.businessSkype,response.telegarm,response.whatsapp)

                        }
                        // 申请合作页
                        "4"-> {
                            ApplyCooperationActivity.startApplyCooperationActivity(requireContext(),response.eMail,response.businessQq,response.businessSkype,response.telegarm,response.whatsapp)
                        }
                    }

                } else {
                    // 代理首页
                    startActivity(Intent(activity,BusinessAgencyHomeActivity::class.java))
                }
            }

            override fun onComplete() {
                LodingUtils.dissmiss()
            }

            override fun onError(t: Throwable) {
                LodingUtils.dissmiss()
                ToastUtils.s(requireActivity(),t.message ?: LanguageManager.getString(R.string.http_request_failed))
            }
        })
    }

    /**
     * Fetches server data only when a user is logged in and the fragment is not hidden. When a
     * hidden fragment is shown again, onHiddenChanged does part of this refresh.
     */
    override fun onResume() {
        super.onResume()
        if (AppSPUtils.getInstance().isLogin() && !isHidden) {
            setZhanneixTips()
            getBalance()
            queryDetail()
            queryVip()
        }
    }

    /**
     * Loads the VIP tiers and the user's totals and caches each tier's name in Constants.vipName,
     * keyed by its level as text. It then draws three bars: bet amount and deposit amount against
     * the next tier, and month bet amount against relegationAmount.
     */
    private fun queryVip() {
        TicketControllerLoader.getInstance().queryVip().subscribe(object : ErrorHandleSubscriber<BaseResponse<UserVipBaen>>(RxErrorHandler.newInstance(activity), viewLifecycleOwner) {
            override fun onNext(userVipBaenBaseResponse: BaseResponse<UserVipBaen>) {
                for (bean in userVipBaenBaseResponse.data.list) {
                    Constants.vipName[bean.vipLevel.toString()] = bean.vipName
                }
                // The current tier is the first entry whose vipLevel equals the user's, with the
                // first entry as fallback. The next tier is the entry at index vipLevel, or at
                // vipLevel - 1 when vipLevel equals the list size. Example: with 10 entries,
                // vipLevel 3 reads index 3 and vipLevel 10 reads index 9. An empty list throws.
                val baen = userVipBaenBaseResponse.data
                /**
                 *当前等级
                 */
                val cutrrentVip = baen.list.firstOrNull { n -> n.vipLevel == baen.vipLevel } ?: baen.list[0]
                /**
                 * 下一等级
                 */
                val nextVip = baen.list[if (baen.vipLevel == baen.list.size) baen.vipLevel - 1 else baen.vipLevel]
                requireView().findViewById<TextView>(R.id.tv_vip_level).text = cutrrentVip.vipName

                /**
                 * 需要设置的百分比
                 */
                val percentage1 = (baen.betAmount!!.toDouble() * 100) / nextVip.betAmount!!.toDouble()
                // Each percentage is amount × 100 divided by target. Example: bet 3000 against
                // 12000 gives 25.0. 0 over 0 gives NaN and a nonzero amount over 0 gives Infinity;
                // setProgress handles both. A null amount fails at !!.
                val percentage2 = (baen.depositAmount!!.toDouble() * 100) / nextVip.depositAmount!!.toDouble()
                var percentage3 = 0.0
                /**
                 * 0:保级  1:升级
                 */
                if (baen.vipStatus == "1") {
                    // Both status branches compute percentage3 the same way. They differ only in
                    // the time label, the tips text and the tag "1" or "2" that the
                    // ll_up_level_tips popup reads.
                    view?.findViewById<TextView>(R.id.tv_bet_amount_right)?.text = LanguageManager.getString(R.string.up_level_time) + ":" + baen.promotionTime
                    percentage3 = (baen.monthBetAmount!!.toDouble() * 100) / baen.relegationAmount.toDouble()
                    view?.findViewById<LinearLayout>(R.id.ll_up_level_tips)?.tag = "1"
                    view?.findViewById<TextView>(R.id.tv_up_level)?.text = LanguageManager.getString(R.string.level_betting_tow_tips)

                } else {
                    // 保级
                    view?.findViewById<TextView>(R.id.tv_bet_amount_right)?.text = LanguageManager.getString(R.string.down_level_time) + ":" + baen.promotionTime
                    percentage3 = (baen.monthBetAmount!!.toDouble() * 100) / baen.relegationAmount.toDouble()
                    view?.findViewById<LinearLayout>(R.id.ll_up_level_tips)?.tag = "2"
                    view?.findViewById<TextView>(R.id.tv_up_level)?.text = LanguageManager.getString(R.string.level_experience_me)
                }


                // The call order pairs progressBar with the bet percentage, progressBar1 with the
                // month-bet percentage and progressBar2 with the deposit percentage.
                if (view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
                    setProgress(percentage1, requireView().findViewById<ProgressBar>(R.id.progressBar), requireView().findViewById<LinearLayout>(R.id.ll_progress), requireView().findViewById<TextView>(R.id.tv_progress))
                    setProgress(percentage3, requireView().findViewById<ProgressBar>(R.id.progressBar1), requireView().findViewById<LinearLayout>(R.id.ll_progress1), requireView().findViewById<TextView>(R.id.tv_progress1))
                    setProgress(percentage2, requireView().findViewById<ProgressBar>(R.id.progressBar2), requireView().findViewById<LinearLayout>(R.id.ll_progress2), requireView().findViewById<TextView>(R.id.tv_progress2))
                }
                // Hides the month marker for level 1 with no month target even when the bars are
                // absent and setProgress never ran. NaN is detected through its string form.
                if (userVipBaenBaseResponse.data.vipLevel == 1 && percentage3.toString() == "NaN") {
                    view?.findViewById<LinearLayout>(R.id.ll_progress1)?.visibility = View.INVISIBLE
                }
            }

            override fun onComplete() {}
        })
    }

    /**
     * Clamps the value and places the floating label ll. NaN, values of 100 or more (Infinity
     * included) and values under 0.01 hide the label. NaN and small values draw as 0 and large
     * values as 100. Otherwise the label's start margin centres it over the end of the fill.
     * Example: bar width 600 and progress 37.6 give 600*37/100 = 222; minus half of an 80-wide
     * label, that is 182.
     */
    private fun setProgress(progress: Double, progressBarView: ProgressBar, ll: LinearLayout, tv: TextView) {
        var flag = false
        var progress = progress
        // NaN never equals itself, so the check compares the string form "NaN" instead.
        if (progress.toString() == "NaN") {
            flag = true
            progress = 0.0
        }
        if (progress >= 100) {
            progress = 100.0
            flag = true
        }
        if (progress < 0.01) {
            flag = true
            progress = 0.0
        }
        if (flag) {
            ll.visibility = View.INVISIBLE
        } else {
            ll.visibility = View.VISIBLE
            val params = ll.layoutParams as FrameLayout.LayoutParams
            // Integer arithmetic: toInt() cuts 37.6 to 37 before scaling. Both widths are the
            // current laid-out sizes and are 0 if layout has not happened yet.
            params.marginStart = progressBarView.width * progress.toInt() / 100 - ll.width / 2
            ll.layoutParams = params
        }
        // The bar gets the truncated integer, while the text keeps two decimals through
        // getDecimalFormat(2) and removeZero, followed by %. So 37.6 sets the bar to 37.
        progressBarView.progress = progress.toInt()
        tv.text = removeZero(Constants.getDecimalFormat(2).format((progress))) + "%"
    }

    /**
     * Fetches the profile, saves it with saveUserInfo, and then updates the name, avatar,
     * invite-code row and auto-rebate switch. refreshAutoBask runs after the save, so it reads the
     * preferences as they stand after the profile is stored.
     */
    @SuppressLint("SetTextI18n")
    private fun queryDetail() {
        val queryUserDetailsObservable = TicketControllerLoader.getInstance().queryUserDetails()
        queryUserDetailsObservable.subscribe(object : ErrorHandleSubscriber<UserInfoDetailsBean>(RxErrorHandler.newInstance(activity), viewLifecycleOwner) {
            override fun onComplete() {}

            override fun onNext(userInfoDetailsBean: UserInfoDetailsBean) {
                requireView().findViewById<TextView>(R.id.tv_name).setText(userInfoDetailsBean.nickName)
                AppSPUtils.getInstance().saveUserInfo(userInfoDetailsBean)
                refreshAutoBask()
                if (activity != null) {
                    // avatar is 1-based: avatar 1 loads img_array[0]. 0, or a value past the array
                    // size, throws. The activity check skips the image when the fragment is
                    // detached.
                    Glide.with(activity!!).load(Constants.img_array[userInfoDetailsBean.avatar - 1]).into(requireView().findViewById<ImageView>(R.id.iv_personal_info))
                }
                // Forces at most one step per response. A required password change wins over phone
                // binding; only without it does BindOrVerifyPhoneActivity open, with isForceBind
                // true.
                if (userInfoDetailsBean.isUpdatePW) {
                    // context is cast to FragmentActivity so the dialog goes on the activity's
                    // fragment manager rather than childFragmentManager.
                    ModifyPasswordFragmentDialog {}.show((context as FragmentActivity).supportFragmentManager, "")
                } else if (userInfoDetailsBean.isBindPhone)   {
                    val intent = Intent(context, BindOrVerifyPhoneActivity::class.java)
                    intent.putExtra("isForceBind", true)
                    startActivity(intent)
                }
                FBSportLeagueMatchBeanFactory.date2TimeStamp(userInfoDetailsBean.createTime, "yyyy-MM-dd HH:mm:ss")
                FBSportLeagueMatchBeanFactory.date2TimeStamp(userInfoDetailsBean.currentTime, "yyyy-MM-dd HH:mm:ss")
                // Shows the invite code as ID:<code>. The ll_id row appears only after a profile
                // arrives, and tapping it copies that code through CopyUtils.
                requireView().findViewById<TextView>(R.id.tv_add_game_day).text = "ID:" + userInfoDetailsBean.inviteCode

                requireView().findViewById<LinearLayout>(R.id.ll_id).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_id).setOnClickListener {
                    CopyUtils.copyData(context, userInfoDetailsBean.inviteCode)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        })
    }

    /**
     * 刷新自助返水的显示
     */
    fun refreshAutoBask() {
        // A stored "1" draws icon_setting_close; anything else, including no stored value, draws
        // icon_setting_open. updateAutoBask calls this after it stores the accepted value.
        if (AppSPUtils.getInstance().getString("isAutoBask") == "1") {
            requireView().findViewById<ImageView>(R.id.iv_auto_bask).setImageResource(R.drawable.icon_setting_close)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_auto_bask).setImageResource(R.drawable.icon_setting_open)
        }
    }

    /**
     * Fills the time-zone label from the timezone_gmt preference and the language label from the
     * languageMap entry for Constant.LANGUAGE. Also called on ModityTimeZoneEventMessage.
     */
    fun initLanguageView() {
        requireView().findViewById<TextView>(R.id.tv_time_zone).setText(AppSPUtils.getInstance().getString("timezone_gmt"))
        requireView().findViewById<TextView>(R.id.tv_language).setText(LanguageUtil.languageMap[Constant.LANGUAGE])
    }

    /**
     * 自助返水-接口
     */
    private fun autobask() {
        // Example: a stored "1" sends "2", and a stored "2" or no value sends "1".
        val isAutoBask: String = AppSPUtils.getInstance().getString("isAutoBask")
        if (isAutoBask == "1") {
            updateAutoBask("2")
        } else {
            updateAutoBask("1")
        }
    }

    /**
     * The preference changes only in onNext, after the server accepts the update. If the request
     * fails, the switch and the stored value stay as they were.
     */
    private fun updateAutoBask(bask: String) {
        val bean = PersonalInfoRequestBean()
        bean.setIsAutoBask(bask)
        TicketControllerLoader.getInstance().updateBaseMember(bean).subscribe(object : ErrorHandleSubscriber<BaseResponse<*>>(RxErrorHandler.newInstance(activity)) {
            override fun onNext(response: BaseResponse<*>) {
                AppSPUtils.getInstance().put("isAutoBask", bask)
                refreshAutoBask()
            }

            override fun onComplete() {}
        })
    }

    /**
     * Loads coin data and passes it to the drawer's RightChargeCashCoinView. refreshBlance does
     * the same when a RefreshBlanceEventMessage arrives.
     */
    private fun getBalance() {
        SelectCoinUtils.getCoinData(requireActivity(), viewLifecycleOwner) {
            requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).setCoinData(it)
        }
    }


    /**
     * Shows the unread count on the badge. 100 or more shows 99+, 1 to 99 shows the number, and 0
     * hides the badge. Example: 42 shows "42" and 150 shows "99+". The raw count then goes to
     * setBadgerNumer.
     */
    @SuppressLint("SetTextI18n")
    private fun setZhanneixTips() {
        val queryReadMessageObservable = TicketControllerLoader.getInstance().queryReadMessage()
        queryReadMessageObservable.subscribe(object : ErrorHandleSubscriber<BaseResponse<Int>>(RxErrorHandler.newInstance(activity), viewLifecycleOwner) {
            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onComplete() {
            }

            override fun onNext(inboxBeans: BaseResponse<Int>) {
                if (inboxBeans.data >= 100) {
                    requireView().findViewById<TextView>(R.id.tv_zhanneix_tips).text = "99+"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_zhanneix_tips).text = "${inboxBeans.data}"
                }
                if (inboxBeans.data == 0) {
                    requireView().findViewById<TextView>(R.id.tv_zhanneix_tips).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_zhanneix_tips).visibility = View.VISIBLE
                }
                setBadgerNumer(inboxBeans.data)
            }
        })
    }

    /**
     * Set to false by the first nonzero count and never reset in this class. Later nonzero counts
     * therefore return early, while a zero count still clears the badge.
     */
    var isFirst = true

    /**
     * Zero clears the launcher badge. A nonzero count posts the unread notification and the badge
     * only while isFirst is true, and only on API 26+, where the channel has to exist before
     * notify. Below API 26 the first call still uses up isFirst without posting anything.
     */
    fun setBadgerNumer(num: Int) {
        if (num == 0) {
            //移除角标
            ShortcutBadger.removeCount(requireActivity())
        } else {
            if (!isFirst) {
                return
            }
            isFirst = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                var importance = NotificationManager.IMPORTANCE_HIGH //Set the importance level
                // Calling createNotificationChannel again with the same id does not change the
                // importance of an existing channel.
                var notificationChannel = NotificationChannel("com.rzaj.gdyisdhnotification_channel", "com.rzaj.gdyisdhNotification", importance)
                notificationChannel.description = "com.rzaj.gdyisdhnotification_channel"
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationChannel.setShowBadge(true)
                var notificationManager = ContextCompat.getSystemService(requireActivity(), NotificationManager::class.java)
                notificationManager?.createNotificationChannel(notificationChannel)

                val MessageCenterIntent = Intent(requireActivity(), MessageCenterActivity::class.java)
                // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31+. With
                // request code 0 and FLAG_UPDATE_CURRENT, a pending intent for the same activity
                // is reused and its extras are updated.
                val MessageCenterPendingIntent = PendingIntent.getActivity(requireActivity(), 0, MessageCenterIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


                var builder = NotificationCompat.Builder(requireActivity(), "com.rzaj.gdyisdhnotification_channel")
                    .setSmallIcon(R.drawable.icon_app)
                    .setContentTitle(LanguageManager.getString(R.string.unread_message))
                    .setContentText(LanguageManager.getString(R.string.unread_message_content))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(MessageCenterPendingIntent)
                    .setAutoCancel(true)
                // The id is the current time modulo 10000, so it falls between 0 and 9999.
                // Example: 123456789 ms gives 6789.
                notificationManager?.notify((System.currentTimeMillis() % 10000).toInt(), builder.build())

                //添加角标
                ShortcutBadger.applyCount(requireActivity(), num)
            }
        }

    }

    /**
     * Runs on the main thread for each CoinBean event, and is also called directly from the eye
     * toggle. setViewData fills the balance and coin icon first, and the eye check then overwrites
     * the balance with ******. Keep this order, or the mask is lost.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectCoin(coin: CoinBean) {
        SelectCoinUtils.setViewData(requireActivity(), requireView().findViewById<TextView>(R.id.tv_balance), requireView().findViewById<ImageView>(R.id.iv_currency), false)
        if (AppSPUtils.getInstance().getBoolean("eye")) {
            requireView().findViewById<TextView>(R.id.tv_balance).text = "******"
        }
        requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).notifyDataSetChanged()
    }

    /**
     * Same body as getBalance, triggered by RefreshBlanceEventMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshBlance(refresh: RefreshBlanceEventMessage) {
        SelectCoinUtils.getCoinData(requireActivity(), viewLifecycleOwner) {
            requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).setCoinData(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshLanguageView(refresh: ModityTimeZoneEventMessage) {
        initLanguageView()
    }

    /**
     * Handles both login and logout. initView switches the layout. When a user is logged in, it
     * also refreshes the badge, balance, profile and VIP data, and posts AmountInMessage for other
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEventMessage) {
        initView()
        if (AppSPUtils.getInstance().isLogin()) {
            setZhanneixTips()
            getBalance()
            if (AppSPUtils.getInstance().isLogin()) {
                EventBus.getDefault().post(AmountInMessage())
            }
            queryDetail()
            queryVip()
        }

    }
    /**
     * Pairs with the registration in onViewCreated, so no subscriber runs once the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }



    /**
     * Only sets AppCompat's default night mode. The callers store the matching nightMode code and
     * call refreshMode themselves.
     */
    fun toggleNightModeWithAnimation(newMode: Int) {

        // 设置新的夜间模式
        AppCompatDelegate.setDefaultNightMode(newMode)
    }


    /**
     * overridePendingTransition is called right after startActivity, so the slide animations apply
     * to this transition.
     */
    fun startActivityWithEnterAnimation() {
        val intent = Intent(requireActivity(), MainActivity::class.java)
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * overridePendingTransition is called right after finish, so the exit slides apply to this
     * transition.
     */
    fun finishActivityWithExitAnimation() {
        requireActivity().finish()
        requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
    /**
     * When the fragment is shown again and a user is logged in, it refreshes only balance and
     * profile. The unread count and VIP progress wait for onResume or a login event.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden) {
            if (AppSPUtils.getInstance().isLogin()) {
                getBalance()
                queryDetail()

            }
        }
    }


}
