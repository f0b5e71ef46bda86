/*
 * Robolectric tests that drive the home tab of MainActivity: the navigation and gift-box popup
 * menus, the end drawer opened from the title's coin and avatar views, the settings stored from
 * that drawer, and the draggable share and red envelope floaters. Each test starts the main screen
 * through AppTest helpers, acts by taps or synthetic MotionEvents, then advances the paused main
 * looper until the expected view, window or started activity appears. A Posted subscriber,
 * registered in listen and removed in restore, records the events the frame posts on the default
 * EventBus. restore also resets the static Constants fields, the currency and the night mode, so
 * every test begins from the same process-wide state.
 */
package com.ld.sport.drawer

import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.CoinBean
import com.ld.sport.http.eventbus.LoginEventMessage
import com.ld.sport.http.eventbus.ModityTimeZoneEventMessage
import com.ld.sport.http.eventbus.RedCutEventMessage
import com.ld.sport.http.eventbus.RefreshSportOddsEventMessage
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.main.HomeFragment
import com.ld.sport.ui.main.MainActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.preferential.RedPreferentialActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.widget.TitleRightCoinView
import com.luck.picture.lib.tools.SPUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home tab's drawer frame (BaseCoinDrawerFragment) and MainActivity's menus. */
class DrawerFrameTest : AppTest() {
    /** Events the frame posts. */
    class Posted {
        /**
         * Kept in posting order: the settings test counts the odds events after its handicap taps
         * and compares the last coin after a coin row tap.
         */
        val odds = mutableListOf<RefreshSportOddsEventMessage>()
        val coins = mutableListOf<CoinBean>()

        /**
         * Default thread mode delivers on the posting thread, so a post made from the test thread
         * is recorded before post returns.
         */
        @Subscribe
        fun onOdds(e: RefreshSportOddsEventMessage) {
            odds += e
        }

        @Subscribe
        fun onCoin(e: CoinBean) {
            coins += e
        }
    }
    private val posted = Posted()
    /**
     * Read when the test object is built, before any test body changes it, so restore can put back
     * whatever mode the process had.
     */
    private val nightMode = AppCompatDelegate.getDefaultNightMode()

    @Before
    fun listen() {
        // The red envelope floater must start enabled; the floater test turns this off by closing
        // the floater.
        Constants.isRedOrAuto = true
        EventBus.getDefault().register(posted)
    }

    /** Puts back the process-wide state the tests change. */
    @After
    fun restore() {
        EventBus.getDefault().unregister(posted)
        Constants.isRedOrAuto = true
        // The coin test stores its USDT choice in this static; a fresh CoinBean clears it.
        Constants.seleceCoin = CoinBean()
        Constant.CURRENCY_TYPE = "CNY"
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    /**
     * The home tab sits under tag "tab_0"; the cast fails the test if anything else is there.
     */
    private fun homeTab(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("tab_0") as HomeFragment
    private fun homeView(main: MainActivity) = homeTab(main).requireView()

    /**
     * Returns the first shown view that matches pred, in depth-first pre-order, or null. Children
     * of a hidden group are not shown either, so a hidden subtree never matches.
     */
    private fun findShown(v: View, pred: (View) -> Boolean): View? = if (v.isShown && pred(v)) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findShown(g.getChildAt(it), pred) } }

    /** The shown popup menu (both menus' roots are ll_parent). */
    private fun shownMenu(): View? = WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull { findShown(it) { v -> v.id == R.id.ll_parent } }

    /** The shown menu's row named [name]. */
    private fun menuRow(name: Int): View {
        // The popup window is attached through looper work after the tap, so the search waits for
        // it first.
        waitUntil("menu") { shownMenu() != null }
        val text = LanguageManager.getString(name)
        // The label is matched against the localized string from LanguageManager, so the lookup
        // follows the current language; the !! fails the test at once if no such row exists.
        var v = findShown(shownMenu()!!) { it.id == R.id.tv && (it as TextView).text == text }!!
        // Climbs from the label to the RecyclerView's direct child, so the tap lands on the whole
        // row item rather than on the label alone.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Null while no login prompt shows; the gated actions add it under "login_tips".
     */
    private fun loginPrompt(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("login_tips") as DialogFragment?

    private fun idleFor(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each event has zero down and event times and no meta state; it is sent straight to v, then
     * recycled to the pool.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        MotionEvent.obtain(0, 0, action, x, y, 0).also { v.dispatchTouchEvent(it) }.recycle()

    /** A finger down on [v] that moves by dx, dy; [up] lifts it and lets the snap animation end. */
    private fun drag(v: View, dx: Float, dy: Float, up: Boolean = false) {
        // Every drag starts at (100, 100) in v's own coordinates, so a view that follows the
        // finger moves by exactly dx, dy.
        touch(v, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy)
        if (up) {
            touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dy)
            // Moves the paused looper's clock on by 700 ms, so the snap animation runs to its end
            // without real waiting.
            idleFor(700)
        }
    }

    /** Plays the drawer's frames until it is [open]. */
    private fun waitForDrawer(dl: DrawerLayout, open: Boolean) = waitUntil("drawer open=$open") {
        // Each pass moves the clock by 20 ms; calling computeScroll directly advances the drawer's
        // settling step, which drawing would otherwise trigger.
        idleFor(20)
        dl.computeScroll()
        dl.isDrawerOpen(GravityCompat.END) == open
    }

    @Test
    fun navigationMenuRoutesGatesLoginAndHidesRedViewWhileOpen() {
        val main = startMain()
        val red = homeView(main).findViewById<View>(R.id.ll_red)
        assertEquals(View.VISIBLE, red.visibility)
        // Opening the navigation menu hides the red floater; the last assertion checks that
        // closing the menu shows it again.
        tap(main.findViewById(R.id.tv_main_navigation))
        assertEquals(View.GONE, red.visibility)
        // Charge, withdrawal and bet list need a login: each opens the login prompt, and the menu
        // stays shown after the prompt is dismissed.
        for (gated in listOf(R.string.charge, R.string.withdrawal, R.string.bet_list)) {
            tap(menuRow(gated))
            loginPrompt(main)!!.dismiss()
            assertNotNull(shownMenu())
        }
        // None of the gated rows started an activity.
        assertNull(nextStarted(main))
        tap(menuRow(R.string.preferential))
        assertEquals(PreferentialActivity::class.java.name, nextStarted(main))
        // The preferential row both starts PreferentialActivity and closes the menu.
        waitUntil("menu closed") { shownMenu() == null }
        assertEquals(View.VISIBLE, red.visibility)
    }

    @Test
    fun giftBoxMenuRoutesGatesRedEnvelopeAndCloses() {
        val main = startMain()
        val gift = homeView(main).findViewById<View>(R.id.ll_gift_box)
        tap(gift)
        // While logged out, receive_red only opens the login prompt and starts nothing.
        tap(menuRow(R.string.receive_red))
        assertNotNull(loginPrompt(main))
        assertNull(nextStarted(main))
        tap(menuRow(R.string.share))
        // The share row closes the menu and adds ShareQrCodeDialog to the activity's fragment
        // manager.
        waitUntil("share sheet") { shownMenu() == null && main.supportFragmentManager.fragments.any { it is ShareQrCodeDialog } }
        tap(gift)
        tap(menuRow(R.string.preferential))
        assertEquals(PreferentialActivity::class.java.name, nextStarted(main))
        // After login the same receive_red row starts RedPreferentialActivity instead of
        // prompting.
        login()
        tap(gift)
        tap(menuRow(R.string.receive_red))
        assertEquals(RedPreferentialActivity::class.java.name, nextStarted(main))
        tap(homeView(main).findViewById(R.id.iv_gift_box_close))
        assertEquals(View.GONE, gift.visibility)
    }

    @Test
    fun drawerHeaderOpensPanelsAndSettingsStoreTheirValues() {
        val sp = AppSPUtils.getInstance()
        // Stored before the screen starts so the header reads it on creation; the label is the
        // zone id, a space, then the GMT offset.
        sp.put("TIME_ZONE", "Asia/Tokyo")
        sp.put("timezone_gmt", "GMT+09:00")
        login()
        val controller = startMainScreen()
        var v = homeView(controller.get())
        val dl = v.findViewById<DrawerLayout>(R.id.mDrawerLayout)
        val title = v.findViewById<TitleRightCoinView>(R.id.right_title_view)
        val coins = v.findViewById<RecyclerView>(R.id.rv_coin)
        assertEquals("Asia/Tokyo GMT+09:00", v.findViewById<TextView>(R.id.tv_time_zone).text.toString())
        sp.put("TIME_ZONE", "Europe/London")
        sp.put("timezone_gmt", "GMT+00:00")
        // The post makes the frame read both keys again; the label is checked right after post
        // returns.
        EventBus.getDefault().post(ModityTimeZoneEventMessage())
        assertEquals("Europe/London GMT+00:00", v.findViewById<TextView>(R.id.tv_time_zone).text.toString())

        // The coin view opens the drawer in coin mode: the me panel stays hidden and the coin list
        // fills from the backend.
        tap(title.headCoinView!!)
        waitForDrawer(dl, true)
        assertFalse(v.findViewById<View>(R.id.ll_me).isShown)
        waitUntil("coins") { coins.childCount == 2 }
        // The row is picked by its coin name rather than by position, since row order is not
        // relied on.
        tap((0 until 2).map { coins.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_coin_name).text == "USDT" })
        assertEquals("USDT", Constants.seleceCoin.currencyType)
        // Choosing a coin stores it in Constants.seleceCoin, posts that same CoinBean, and the
        // title shows its balance "50.00".
        assertEquals(Constants.seleceCoin, posted.coins.last())
        assertEquals("50.00", title.findViewById<TextView>(R.id.tv_head_coin_balance).text.toString())

        // With the drawer open, the avatar closes it; a second tap reopens it in me mode, with the
        // me panel shown and the coin list hidden.
        tap(title.headPicView!!)
        waitForDrawer(dl, false)
        tap(title.headPicView!!)
        waitForDrawer(dl, true)
        assertTrue(v.findViewById<View>(R.id.ll_me).isShown)
        assertFalse(coins.isShown)

        val on = R.drawable.icon_setting_select2
        // Reads the resource id the icon's drawable was made from. Being a local function, it sees
        // later reassignments of v.
        fun icon(id: Int) = shadowOf(v.findViewById<ImageView>(id).drawable).createdFromResId
        tap(v.findViewById(R.id.no_receive))
        // no_receive stores the key name itself as the value, while auto_any_receive stores an
        // empty string; each marks its own icon as selected.
        assertEquals("accept_odds_change" to on, sp.getString("accept_odds_change") to icon(R.id.iv_no_receive))
        tap(v.findViewById(R.id.auto_any_receive))
        assertEquals("" to on, sp.getString("accept_odds_change") to icon(R.id.iv_auto_any_receive))
        tap(v.findViewById(R.id.hongkongpan))
        // Hong Kong odds store "1" and Europe "2", both in the preferences and in
        // Constants.handicap.
        assertEquals(listOf("1", "1", on), listOf(sp.getString("handicap"), Constants.handicap, icon(R.id.iv_hongkongpan)))
        tap(v.findViewById(R.id.europe))
        assertEquals(listOf("2", "2", on), listOf(sp.getString("handicap"), Constants.handicap, icon(R.id.iv_europe)))
        // Two odds refreshes in all: one per handicap tap, and none from the odds-change choices.
        assertEquals(2, posted.odds.size)
        tap(v.findViewById(R.id.iv_vibration))
        // getBoolean's default of true stands for a key not yet stored; each tap flips the value
        // and its icon.
        assertEquals(false to R.drawable.icon_setting_close, sp.getBoolean("vibration", true) to icon(R.id.iv_vibration))
        tap(v.findViewById(R.id.iv_vibration))
        assertEquals(true to R.drawable.icon_setting_open, sp.getBoolean("vibration", true) to icon(R.id.iv_vibration))

        val themes = listOf(R.id.ll_at_night to R.id.iv_at_night, R.id.ll_daytime to R.id.iv_daytime, R.id.ll_auto to R.id.iv__auto)
        // Index i picks both the theme row and its stored code: night (i=0) stores "213"[0] = "2"
        // with MODE_NIGHT_YES, day stores "1" with MODE_NIGHT_NO, auto stores "3" with
        // MODE_NIGHT_FOLLOW_SYSTEM, and only the tapped row's icon shows selected.
        for ((i, mode) in listOf(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).withIndex()) {
            tap(v.findViewById(themes[i].first))
            // A night-mode change can recreate the activity, so the home view is looked up again
            // from the controller's current activity.
            v = homeView(controller.get())
            assertEquals(listOf("213"[i].toString(), mode, listOf(themes[i].second)), listOf(SPUtils.getInstance().getString("nightMode"),
                AppCompatDelegate.getDefaultNightMode(), themes.map { it.second }.filter { icon(it) == on }))
        }
    }

    @Test
    fun viewRebuiltBeforeItsAnswersArriveWorksAgain() {
        login()
        val main = startMain()
        val fm = main.supportFragmentManager
        synchronized(backend) { // the user and coin answers come after the view is gone
            EventBus.getDefault().post(LoginEventMessage())
            // The login post starts the user and coin requests; the detach is committed inside the
            // lock, so their answers reach a fragment that has no view.
            fm.beginTransaction().detach(homeTab(main)).commitNow()
        }
        // Lets those late answers arrive while detached; the reattached view must then load the
        // balance again.
        settle()
        fm.beginTransaction().attach(homeTab(main)).commitNow()
        val balance = homeView(main).findViewById<TextView>(R.id.tv_head_coin_balance)
        // A balance of 1000 shows with grouping and two decimals as "1,000.00".
        waitUntil("balance") { balance.text.toString() == "1,000.00" }
        EventBus.getDefault().post(RedCutEventMessage("3"))
        // The rebuilt view still receives red cut events.
        assertEquals("3", homeView(main).findViewById<TextView>(R.id.tv_red_text).text.toString())
    }

    @Test
    fun floatingShareAndRedViewsDragSnapTapAndClose() {
        val main = startMain()
        val v = homeView(main)
        val share = v.findViewById<View>(R.id.ll_share)
        val shareIcon = v.findViewById<View>(R.id.iv_share)
        // The share floater's x when flush with the parent's right side; the first drag's
        // expectation takes this as its starting x.
        val edge = (share.parent as View).width - share.width
        val y = share.y
        drag(shareIcon, -150f, 20f)
        // While the finger is down, the floater follows it exactly: 150 left and 20 down.
        assertEquals(edge - 150f to y + 20, share.x to share.y)
        touch(shareIcon, MotionEvent.ACTION_UP, 0f, 0f)
        idleFor(700)
        // Released left of the middle, it snaps to the left edge at x 0.
        assertEquals(0f, share.x)
        // From x 0, a move of edge/2 + 1 puts it just past the middle, and dy of -5000 checks that
        // y is clamped at the top, 0.
        drag(shareIcon, edge / 2f + 1, -5000f)
        assertEquals(edge / 2f + 1 to 0f, share.x to share.y)
        touch(shareIcon, MotionEvent.ACTION_UP, 0f, 0f)
        idleFor(700)
        // Released just past the middle, it snaps to the right edge.
        assertEquals(edge.toFloat(), share.x)
        // A 3-pixel move counts as a tap: the floater keeps its place and the share dialog opens
        // in the home tab's child fragment manager.
        drag(shareIcon, 3f, 3f, up = true)
        assertEquals(edge.toFloat() to 0f, share.x to share.y)
        assertTrue(homeTab(main).childFragmentManager.fragments.any { it is ShareQrCodeDialog })

        val red = v.findViewById<View>(R.id.ll_red)
        val redIcon = v.findViewById<View>(R.id.iv_red)
        val ry = red.y
        // After moving 100 left, the red floater is still nearer the right side and snaps back
        // there, while it keeps the 50-pixel rise.
        drag(redIcon, -100f, -50f, up = true)
        assertEquals(((red.parent as View).width - red.width).toFloat() to ry - 50, red.x to red.y) // snapped to its nearer edge
        idleFor(700)
        // A drag of zero distance is a tap; while logged out it opens the login prompt.
        drag(redIcon, 0f, 0f, up = true)
        loginPrompt(main)!!.dismiss()
        EventBus.getDefault().post(RedCutEventMessage("2"))
        assertTrue(v.findViewById<TextView>(R.id.tv_red_text).let { it.isShown && it.text == "2" })
        // A null red cut hides the badge text.
        EventBus.getDefault().post(RedCutEventMessage(null))
        assertFalse(v.findViewById<View>(R.id.tv_red_text).isShown)
        login()
        idleFor(700)
        drag(redIcon, 0f, 0f, up = true)
        assertEquals(RedPreferentialActivity::class.java.name, nextStarted(main))

        tap(v.findViewById(R.id.iv_red_close))
        // Closing the red floater also clears the static Constants.isRedOrAuto, which restore sets
        // back.
        assertEquals(View.GONE to false, red.visibility to Constants.isRedOrAuto)
        tap(main.findViewById(R.id.tv_main_navigation))
        // Closing the menu would show the red floater again, but with the flag cleared it stays
        // hidden, also after switching to tab 4 and back.
        tap(shownMenu()!!)
        waitUntil("menu closed") { shownMenu() == null }
        main.switchFragment(4)
        main.switchFragment(0)
        assertEquals(View.GONE, red.visibility)
    }
}
