/*
 * Abstract base fragment that puts a subclass's own layout inside a shared shell: a title bar with
 * avatar and coin views, a right-side drawer with a coin panel and a settings panel, login and
 * register prompts, and draggable floating share and red-packet buttons. onCreateView builds the
 * shell and inflates the subclass content into it. onViewCreated registers with EventBus, wires
 * the drawer and every listener, and loads the logo, coin data and user info. Later EventBus
 * events refresh coins, balance, time zone, login state and the red badge, until onDestroyView
 * unregisters. State is shared through AppSPUtils preferences and mutable Constants fields such as
 * handicap, isRedOrAuto and isGiftBoxAuto.
 */
package com.ld.sport.ui.base

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.github.fujianlian.klinechart.utils.ViewUtil
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.CoinBean
import com.ld.sport.http.bean.UserInfoDetailsBean
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.http.eventbus.LoginEventMessage
import com.ld.sport.http.eventbus.ModityTimeZoneEventMessage
import com.ld.sport.http.eventbus.OpenNavigationEventMessage
import com.ld.sport.http.eventbus.RedCutEventMessage
import com.ld.sport.http.eventbus.RefreshBlanceEventMessage
import com.ld.sport.http.eventbus.RefreshSportOddsEventMessage
import com.ld.sport.ui.login.LoginActivity
import com.ld.sport.ui.login.RegisterActivity
import com.ld.sport.ui.main.MainActivity
import com.ld.sport.ui.main.OpenRightNavigationPopupwindow
import com.ld.sport.ui.main.maindialogs.ModifyPasswordFragmentDialog
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.me.sponsor.SponsorActivity
import com.ld.sport.ui.preferential.RedPreferentialActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.ImageUrlUtils
import com.ld.sport.ui.utils.NoDoubleClickUtils
import com.ld.sport.ui.utils.SelectCoinUtils
import com.ld.sport.ui.utils.ShakeUtils
import com.ld.sport.ui.utils.svg.SvgSoftwareLayerSetter
import com.ld.sport.ui.widget.RightChargeCashCoinView
import com.ld.sport.ui.widget.TitleRightCoinView
import com.luck.picture.lib.tools.SPUtils

import io.reactivex.Observable

import kotlin.math.sqrt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses supply only getLayoutId. Every view lookup here uses requireView, so these members
 * work only between onViewCreated and onDestroyView.
 */
abstract class BaseCoinDrawerFragment : BaseFragment() {


    /**
     * Last raw screen coordinates of the share-button gesture. They move only once a drag has
     * started, so before that each delta is measured from the down point.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Filled from ViewConfiguration in onViewCreated. A move must go farther than this many pixels
     * before it counts as a drag.
     */
    private var touchSlop = 0
    /**
     * One flag serves both touch listeners below. Each ACTION_DOWN resets it, so it always
     * describes the current gesture.
     */
    private var isDragging = false
    private var initialMotionX = 0f
    private var initialMotionY = 0f
    /**
     * Red-button counterparts of lastX and lastY, updated by the same rules.
     */
    private var redlastX = 0f
    private var redlastY = 0f
    private var redInitialMotionX = 0f
    private var redInitialMotionY = 0f
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view that super returns is not used. The root handed back is the drawer shell
        // inflated next.
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView =
            inflater.inflate(R.layout.fragment_base_coin_drawer, container, false)
        // attachToRoot is true, so the subclass layout becomes a child of this frame inside the
        // shell.
        val contentFrame = rootView.findViewById<FrameLayout>(com.rzaj.gdyisdh.R.id.container)
        LayoutInflater.from(requireContext()).inflate(getLayoutId(), contentFrame, true)
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView. The subscribers call requireView, so they need
        // a live view.
        EventBus.getDefault().register(this)
        // The drawer starts locked closed, so an edge swipe cannot open it; only the title-bar
        // taps below can. While it is open it is unlocked so a swipe can close it, and closing
        // locks it again.
        requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                // Rebuilds the settings checkmarks on every open, so they show preference or
                // night-mode changes made since the last open.
                initSetting()
            }

            override fun onDrawerClosed(drawerView: View) {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
        // An avatar tap switches the drawer panel to settings before toggling the drawer. A second
        // tap on the same icon closes it.
        requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).headPicView?.setOnClickListener {
            requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).showSetting()
            if (!requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).isDrawerOpen(GravityCompat.END)) {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(GravityCompat.END)
            } else {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.END)
            }
        }
        // A coin tap switches the same drawer panel to coin selection, then toggles the drawer.
        requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).headCoinView?.setOnClickListener {
            requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).showSelectedCoin()
            if (!requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).isDrawerOpen(GravityCompat.END)) {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(GravityCompat.END)
            } else {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.END)
            }
        }

        requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).setOnSelectCoinListener { }
        // The coin panel gets a reference to the title view so both can be updated together.
        requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).setTitleRightCoinView(requireView().findViewById<TitleRightCoinView>(R.id.right_title_view))
        initSetting()

        // Coin data is fetched whatever the login state. User info is fetched only when logged in,
        // and the no-login bar and the title view are shown as exact opposites.
        // onEvent(LoginEventMessage) repeats this same logic.
        getCoinData()
        if (AppSPUtils.getInstance().isLogin()) {
            initUserInfo()
            requireView().findViewById<RelativeLayout>(R.id.rl_no_login).visibility = View.GONE
            requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_no_login).visibility = View.VISIBLE
            requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).visibility =
                View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            // isFastClick drops a repeated tap so the activity is not started twice.
            if (NoDoubleClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_register).setOnClickListener {
            if (NoDoubleClickUtils.isFastClick()) return@setOnClickListener
            startActivity(Intent(requireActivity(), RegisterActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_sponsor).setOnClickListener {
            // The shake runs before the fast-click check, so every tap shakes even when the launch
            // is skipped.
            ShakeUtils.shake(requireActivity())
            if (NoDoubleClickUtils.isFastClick()) return@setOnClickListener
            startActivity(Intent(requireActivity(), SponsorActivity::class.java))
        }
        // Runs after ImageUrlUtils supplies the logo URLs. The theme is inferred from the resolved
        // color: white means the day theme, so logoUrl is used, and any other color selects
        // nightLogoUrl.
        ImageUrlUtils.getLogoUrl(requireActivity()){

            val themeColor = resources.getColor(R.color.color_ffffff_000000)
            if (themeColor == Color.WHITE) {
                // The URL test ignores case, so a URL ending in ".SVG" is loaded as a
                // PictureDrawable through SvgSoftwareLayerSetter. Other URLs go through Glide's
                // default decoding.
                if (Constants.logoUrl.lowercase().contains("svg")) {
                    Glide.with(requireActivity())
                        .`as`(PictureDrawable::class.java)
                        .listener(SvgSoftwareLayerSetter())
                        .load(Constants.logoUrl).into(requireView().findViewById<ImageView>(R.id.iv_logo))
                } else {
                    Glide.with(requireActivity())
                        .load(Constants.logoUrl).into(requireView().findViewById<ImageView>(R.id.iv_logo))
                }
            } else {

                if (Constants.nightLogoUrl.lowercase().contains("svg")) {
                    Glide.with(requireActivity())
                        .`as`(PictureDrawable::class.java)
                        .listener(SvgSoftwareLayerSetter())
                        .load(Constants.nightLogoUrl).into(requireView().findViewById<ImageView>(R.id.iv_logo))
                } else {
                    Glide.with(requireActivity())
                        .load(Constants.nightLogoUrl).into(requireView().findViewById<ImageView>(R.id.iv_logo))
                }
            }
            // The sponsor avatar is loaded whichever theme is active.
            Glide.with(requireActivity())
                .load(Constants.sponsorAvatar).into(requireView().findViewById<ImageView>(R.id.iv_sponsor))

        }

        initLanguageView()

        requireView().findViewById<LinearLayout>(R.id.ll_sponsor).visibility =
            if (Constants.isSponsor) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.ll_red).visibility =
            if (Constants.isRedOrAuto) View.VISIBLE else View.GONE
        // A tag of false marks the red button as dismissed. onEvent(OpenNavigationEventMessage)
        // changes its visibility only while the tag is null, so a dismissed button stays hidden.
        if (!Constants.isRedOrAuto) {
            requireView().findViewById<RelativeLayout>(R.id.ll_red).tag = false
        }
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            // The touch listener below reaches this through performClick when the gesture was not
            // a drag.
            ShareQrCodeDialog().show(childFragmentManager, "")
        }
        requireView().findViewById<LottieAnimationView>(R.id.iv_red).setOnClickListener {
            // Forwards the animation tap to tv_red, so both targets pass the same fast-click and
            // login checks.
            requireView().findViewById<TextView>(R.id.tv_red).performClick()
        }
        requireView().findViewById<ImageView>(R.id.iv_red_close).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.ll_red).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_red).tag = false
            // Clearing the shared flag also keeps the button hidden in onHiddenChanged and
            // wherever else Constants.isRedOrAuto is read.
            Constants.isRedOrAuto = false
        }
        touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop

        // The listener returns true for down, move and up, so it owns the whole gesture. A click
        // happens only through the explicit performClick on ACTION_UP.
        requireView().findViewById<ImageView>(R.id.iv_share).setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                    initialMotionX = lastX
                    initialMotionY = lastY
                    isDragging = false
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // lastX stays at the down point until dragging starts, so the slop test
                    // measures total distance. Example with a slop of 24: a move of (15, 20) gives
                    // a distance of 25, so dragging starts and the full (15, 20) is applied in
                    // that same event.
                    val deltaX = event.rawX - lastX
                    val deltaY = event.rawY - lastY
                    if (!isDragging) {
                        val distance = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble())
                        if (distance > touchSlop) {
                            isDragging = true
                        }
                    }

                    if (isDragging) {
                        // The whole ll_share container moves, not just the icon that receives the
                        // touches.
                        moveViewBy(requireView().findViewById<LinearLayout>(R.id.ll_share), deltaX, deltaY)

                        lastX = event.rawX
                        lastY = event.rawY
                    }
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // A tap without a drag fires the share dialog. A drag ends by animating
                    // ll_share to the nearer side.
                    if (!isDragging) {
                        v.performClick()
                    } else {
                        snapToEdge()
                    }
                    true
                }

                else -> false
            }
        }

        // Same state machine as the share button, using the red coordinate fields and moving
        // ll_red.
        requireView().findViewById<LottieAnimationView>(R.id.iv_red).setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    redlastX = event.rawX
                    redlastY = event.rawY
                    redInitialMotionX = redlastX
                    redInitialMotionY = redlastY
                    isDragging = false
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.rawX - redlastX
                    val deltaY = event.rawY - redlastY
                    if (!isDragging) {
                        val distance = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble())
                        if (distance > touchSlop) {
                            isDragging = true
                        }
                    }

                    if (isDragging) {
                        moveViewBy(requireView().findViewById<RelativeLayout>(R.id.ll_red), deltaX, deltaY)

                        redlastX = event.rawX
                        redlastY = event.rawY
                    }
                    true
                }

                MotionEvent.ACTION_UP -> {
                    if (!isDragging) {
                        v.performClick()
                    } else {
                        // ll_red is passed explicitly because snapToEdge defaults to ll_share.
                        snapToEdge(requireView().findViewById<RelativeLayout>(R.id.ll_red))
                    }
                    true
                }

                else -> false
            }
        }
        requireView().findViewById<TextView>(R.id.tv_red).setOnClickListener {
            if (NoDoubleClickUtils.isFastClick()) return@setOnClickListener

            // Stops unless isLoginAndShowDialog returns true, so RedPreferentialActivity opens
            // only for a logged-in user.
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(activity)) {
                return@setOnClickListener
            }
            startActivity(Intent(requireContext(), RedPreferentialActivity::class.java))
        }
        // When isGiftBoxAuto is set the gift box starts hidden. Nothing in this class ever shows
        // it again.
        if (Constants.isGiftBoxAuto) {
            requireView().findViewById<LinearLayout>(R.id.ll_gift_box).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.ll_gift_box).setOnClickListener {
            // Opens the popup, which a tap outside it dismisses.
            OpenRightNavigationPopupwindow(requireContext()).apply {
                setOutSideDismiss(true)
                showPopupWindow()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_gift_box_close).setOnClickListener {
            // Hides the box for this view only. Constants is left as it is, and onHiddenChanged
            // never re-shows the box.
            requireView().findViewById<LinearLayout>(R.id.ll_gift_box).visibility = View.GONE
        }
    }

    /**
     * Adds the delta to the current position and clamps it so the view stays inside its parent.
     * Example: parent width 1080, view width 200, x 850 plus a delta of 60 gives 910, which is
     * clamped to 880.
     */
    private fun moveViewBy(view: View, deltaX: Float, deltaY: Float) {
        // The cast requires the dragged view's parent to be a View, which holds for ViewGroup
        // parents.
        val parentView = view.parent as View
        val newX = view.x + deltaX
        val newY = view.y + deltaY

        val maxX = (parentView.width - view.width).toFloat()
        val maxY = (parentView.height - view.height).toFloat()

        view.x = newX.coerceIn(0f, maxX)
        view.y = newY.coerceIn(0f, maxY)
    }

    /**
     * Animates the view (ll_share unless another is given) over 300 ms to whichever horizontal
     * edge is nearer. Example: parent 1080, view 200, so edgeX is 880 and the midpoint is 440.
     * x = 300 goes to 0 and x = 500 goes to 880.
     */
    private fun snapToEdge(view: View = requireView().findViewById<LinearLayout>(R.id.ll_share)) {
        val parentView = view.parent as View
        val edgeX = (parentView.width - view.width)

        // edgeX is an Int, so the midpoint uses integer division. A parent of 1081 and a view of
        // 200 give edgeX 881 and a midpoint of 440.
        if (view.x < edgeX / 2) {
            view.animate()
                .x(0f)
                .setDuration(300)
                .start()
        } else {
            view.animate()
                .x(edgeX.toFloat())
                .setDuration(300)
                .start()
        }
    }
    /**
     * The cast holds only when ll_red's parent is a FrameLayout; any other parent throws
     * ClassCastException.
     */
    fun toDownRed(){
        // Get layout params of the relative layout
        val layoutParams = requireView().findViewById<RelativeLayout>(R.id.ll_red).layoutParams as FrameLayout.LayoutParams
        // Set bottom margin to 170dp
        layoutParams.bottomMargin = ViewUtil.Dp2Px(context, 170f)
        // Apply the updated layout params
        requireView().findViewById<RelativeLayout>(R.id.ll_red).layoutParams = layoutParams
    }

    /**
     * The label joins the stored TIME_ZONE and timezone_gmt preferences with one space. It is
     * rebuilt on ModityTimeZoneEventMessage.
     */
    fun initLanguageView(){
        requireView().findViewById<TextView>(R.id.tv_time_zone).text = AppSPUtils.getInstance()
            .getString("TIME_ZONE") + " " + AppSPUtils.getInstance()
            .getString("timezone_gmt")
    }

    /**
     * Syncs every settings checkmark from its stored value and binds the click handlers. It runs
     * at creation and on each drawer open. setOnClickListener replaces the previous handler, so
     * repeated calls do not stack handlers.
     */
    fun initSetting() {
        resetView()
        //自动接受任何赔率
        val accept = AppSPUtils.getInstance().getString("accept_odds_change")
        // A missing or empty value means odds changes are accepted automatically. The non-empty
        // value written by no_receive means they are not.
        if (accept.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.iv_auto_any_receive).setImageResource(R.drawable.icon_setting_select2)
            requireView().findViewById<ImageView>(R.id.iv_no_receive).setImageResource(R.drawable.ic_unselect)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_auto_any_receive).setImageResource(R.drawable.ic_unselect)
            requireView().findViewById<ImageView>(R.id.iv_no_receive).setImageResource(R.drawable.icon_setting_select2)

        }
        requireView().findViewById<TextView>(R.id.auto_any_receive).setOnClickListener {
            AppSPUtils.getInstance().put("accept_odds_change", "")
            requireView().findViewById<ImageView>(R.id.iv_auto_any_receive).setImageResource(R.drawable.icon_setting_select2)
            requireView().findViewById<ImageView>(R.id.iv_no_receive).setImageResource(R.drawable.ic_unselect)
        }
        requireView().findViewById<TextView>(R.id.no_receive).setOnClickListener {
            AppSPUtils.getInstance().put("accept_odds_change", "accept_odds_change")
            requireView().findViewById<ImageView>(R.id.iv_auto_any_receive).setImageResource(R.drawable.ic_unselect)
            requireView().findViewById<ImageView>(R.id.iv_no_receive).setImageResource(R.drawable.icon_setting_select2)
        }
        //盘口
        requireView().findViewById<TextView>(R.id.europe).setOnClickListener {
            // The new handicap goes to both preferences and Constants.
            // RefreshSportOddsEventMessage tells odds views to reload, then resetView moves the
            // checkmark. The hongkongpan handler below does the same with "1".
            AppSPUtils.getInstance().put("handicap", "2")
            Constants.handicap = "2"
            EventBus.getDefault().post(RefreshSportOddsEventMessage())
            resetView()
        }
        requireView().findViewById<TextView>(R.id.hongkongpan).setOnClickListener {
            AppSPUtils.getInstance().put("handicap", "1")
            Constants.handicap = "1"
            EventBus.getDefault().post(RefreshSportOddsEventMessage())
            resetView()
        }
        // Closes the drawer first, then asks the host to show fragment index 4. The cast requires
        // the host activity to be MainActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_me).setOnClickListener {
            if (requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).isDrawerOpen(GravityCompat.END)) {
                requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.END)
            }
            (requireActivity() as MainActivity).switchFragment(4)
        }
        // Vibration counts as on when the preference has never been written.
        if (AppSPUtils.getInstance().getBoolean("vibration", true)) {
            requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_open)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_close)
        }
        requireView().findViewById<ImageView>(R.id.iv_vibration).setOnClickListener {
            // Reads the current state, stores its inverse and shows the icon for the new state.
            // For example, if it was off (false), it is saved as true and the open icon is shown.
            val vibrationOn = AppSPUtils.getInstance().getBoolean("vibration", true)
            AppSPUtils.getInstance().put("vibration", !vibrationOn)
            if (!vibrationOn) {
                requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_open)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_vibration).setImageResource(R.drawable.icon_setting_close)
            }
        }

        // The three theme handlers persist a code to SPUtils under nightMode ("1" day, "2" night,
        // "3" follow system) and apply it with AppCompatDelegate. Each does this only when the
        // mode differs from the current one.
        requireView().findViewById<LinearLayout>(R.id.ll_daytime).setOnClickListener {

            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                SPUtils.getInstance().put("nightMode", "1")
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                requireView().findViewById<ImageView>(R.id.iv_daytime).setImageResource(R.drawable.icon_setting_select2)
                requireView().findViewById<ImageView>(R.id.iv_at_night).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv__auto).setImageResource(R.drawable.ic_unselect)

            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_at_night).setOnClickListener {

            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                SPUtils.getInstance().put("nightMode", "2")
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                requireView().findViewById<ImageView>(R.id.iv_daytime).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv_at_night).setImageResource(R.drawable.icon_setting_select2)
                requireView().findViewById<ImageView>(R.id.iv__auto).setImageResource(R.drawable.ic_unselect)

            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_auto).setOnClickListener {
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                SPUtils.getInstance().put("nightMode", "3")
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                requireView().findViewById<ImageView>(R.id.iv_daytime).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv_at_night).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv__auto).setImageResource(R.drawable.icon_setting_select2)


            }
        }
        // Initial theme checkmarks. UNSPECIFIED is shown as follow-system, and any other mode
        // leaves all three icons as they were.
        when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_NO -> {
                requireView().findViewById<ImageView>(R.id.iv_daytime).setImageResource(R.drawable.icon_setting_select2)
                requireView().findViewById<ImageView>(R.id.iv_at_night).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv__auto).setImageResource(R.drawable.ic_unselect)

            }
            AppCompatDelegate.MODE_NIGHT_YES -> {
                requireView().findViewById<ImageView>(R.id.iv_daytime).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv__auto).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv_at_night).setImageResource(R.drawable.icon_setting_select2)

            }
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED -> {
                requireView().findViewById<ImageView>(R.id.iv_daytime).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv_at_night).setImageResource(R.drawable.ic_unselect)
                requireView().findViewById<ImageView>(R.id.iv__auto).setImageResource(R.drawable.icon_setting_select2)
            }
        }

    }

    /**
     * 刷新用户个人信息
     */
    private fun initUserInfo() {
        // The subscription is bound to viewLifecycleOwner, and failures go through RxErrorHandler
        // via super.onError.
        val userInfoObservable: Observable<UserInfoDetailsBean> =
            TicketControllerLoader.getInstance()
                .queryUserDetails()

        val errorHandler = RxErrorHandler.newInstance(
            requireActivity()
        )

        userInfoObservable.subscribe(object : ErrorHandleSubscriber<UserInfoDetailsBean>(errorHandler, viewLifecycleOwner) {
            override fun onNext(userInfo: UserInfoDetailsBean) {
                // The details are persisted first. A flagged isUpdatePW then opens the password
                // dialog with an empty callback.
                AppSPUtils.getInstance().saveUserInfo(userInfo)

                if (userInfo.isUpdatePW) {
                    ModifyPasswordFragmentDialog({}).show(
                        childFragmentManager,
                        ""
                    )
                }
                // The stored avatar number is one-based. "3" selects img_array[2], and when the
                // preference is absent, "1" selects img_array[0].
                Glide.with(requireActivity()).load(
                    Constants.img_array[AppSPUtils.getInstance()
                        .getString("user_avatar", "1").toInt() - 1]
                )
                    .into(requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).headPicView!!)

            }

            override fun onError(e: Throwable) {
                super.onError(e)

            }

            override fun onComplete() {
            }
        })

    }

    /**
     * 刷新盘口选中状态
     */
    private fun resetView() {

        // A missing handicap is read as "2"; any stored value other than "2" is treated as "1".
        // Constants.handicap is synced so the shared value matches preferences.
        val isChecked = AppSPUtils.getInstance().getString("handicap", "2") == "2"
        if (isChecked) {
            Constants.handicap = "2"
            requireView().findViewById<ImageView>(R.id.iv_europe).setImageResource(R.drawable.icon_setting_select2)
            requireView().findViewById<ImageView>(R.id.iv_hongkongpan).setImageResource(R.drawable.ic_unselect)
        } else {
            Constants.handicap = "1"
            requireView().findViewById<ImageView>(R.id.iv_europe).setImageResource(R.drawable.ic_unselect)
            requireView().findViewById<ImageView>(R.id.iv_hongkongpan).setImageResource(R.drawable.icon_setting_select2)
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips the avatar reload when there is no view, or when the shell's title view is absent.
        if (view?.findViewById<View>(R.id.right_title_view) == null) {
            return
        }

        if (AppSPUtils.getInstance().getString("user_avatar", "1").isNullOrEmpty()) {
            return
        }

        // Same one-based lookup as initUserInfo, repeated on every resume so an avatar changed on
        // another screen appears here.
        Glide.with(requireActivity()).load(
            Constants.img_array[AppSPUtils.getInstance().getString("user_avatar", "1").toInt() - 1]
        )
            .into(requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).headPicView!!)
    }

    private fun getCoinData() {
        // The callback fills the drawer's coin panel and is bound to viewLifecycleOwner.
        SelectCoinUtils.getCoinData(requireActivity(), viewLifecycleOwner){
            requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).setCoinData(it)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Re-applies the red-button flag on both hide and show, because another screen may have
        // cleared Constants.isRedOrAuto.
        requireView().findViewById<RelativeLayout>(R.id.ll_red).visibility =
            if (Constants.isRedOrAuto) View.VISIBLE else View.GONE
        if (!Constants.isRedOrAuto) {
            requireView().findViewById<RelativeLayout>(R.id.ll_red).tag = false
        }
        if (Constants.isGiftBoxAuto) {
            requireView().findViewById<LinearLayout>(R.id.ll_gift_box).visibility = View.GONE
        }
    }

    /**
     * 钱包币种切换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectCoin(coin: CoinBean) {
        // The CoinBean itself is not read. The event only makes the coin panel rebuild its data
        // and redraw its list.
        requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).setTrcvData()
        requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).notifyDataSetChanged()
    }


    /**
     * 刷新余额
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshBlance(refresh: RefreshBlanceEventMessage) {
        // Same fetch as getCoinData, triggered by a balance-refresh event.
        SelectCoinUtils.getCoinData(requireActivity(), viewLifecycleOwner){
            requireView().findViewById<RightChargeCashCoinView>(R.id.right_coin).setCoinData(it)

        }

    }

    /**
     * 刷新时区
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshLanguageView(refresh: ModityTimeZoneEventMessage) {
        initLanguageView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEventMessage) {
        // Mirrors the login branch of onViewCreated, so a login or logout flips the title view and
        // the no-login bar without recreating the fragment.
        getCoinData()
        if (AppSPUtils.getInstance().isLogin()) {
            initUserInfo()
            requireView().findViewById<RelativeLayout>(R.id.rl_no_login).visibility = View.GONE
            requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_no_login).visibility = View.VISIBLE
            requireView().findViewById<TitleRightCoinView>(R.id.right_title_view).visibility =
                View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OpenNavigationEventMessage) {
        // Acts only while the red button was never dismissed (tag null). isClose true shows it and
        // false hides it.
        if (requireView().findViewById<RelativeLayout>(R.id.ll_red).tag == null) {
            if (event.isClose) {
                requireView().findViewById<RelativeLayout>(R.id.ll_red).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.ll_red).visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RedCutEventMessage) {
        // A null or empty cut hides the badge, and any other text is shown. Using view?. makes
        // this a no-op when the fragment has no view.
        if (event.cut.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.tv_red_text)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tv_red_text)?.text = event.cut ?: "0"
            view?.findViewById<TextView>(R.id.tv_red_text)?.visibility = View.VISIBLE
        }
    }


    /**
     * Layout resource that onCreateView inflates into the shell's content frame.
     */
    abstract fun getLayoutId(): Int

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here keeps EventBus from delivering events that would call requireView on
        // a destroyed view.
        EventBus.getDefault().unregister(this)
    }


}
