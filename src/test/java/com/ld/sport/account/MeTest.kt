/*
 * Drives MainActivity's Me tab against AppTest's stub backend: each test logs in or stays logged
 * out, opens the tab, taps views and checks texts, icons, started screens, toasts and saved
 * preferences. Helpers read views from the MeFragment tagged tab_4, find TipsFragmentDialog
 * instances by tag or as the last one added, and change the backend's JSON state under its
 * monitor. Because Constants, Constant, the night mode and Glide are process-wide, fresh resets
 * the shared values before and after each test, and several tests call settle so a late answer
 * cannot overwrite what the test just set.
 */
package com.ld.sport.account

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.CoinBean
import com.ld.sport.http.eventbus.LoginEventMessage
import com.ld.sport.ui.language.SelectLanguageActivity
import com.ld.sport.ui.language.SettingTimeZoneActivity
import com.ld.sport.ui.login.BindOrVerifyPhoneActivity
import com.ld.sport.ui.login.LoginActivity
import com.ld.sport.ui.main.MainActivity
import com.ld.sport.ui.main.maindialogs.ModifyPasswordFragmentDialog
import com.ld.sport.ui.me.MeFragment
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.BusinessAgencyRejectActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.widget.TipsFragmentDialog
import com.luck.picture.lib.tools.SPUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** Login and logout, the Me page's data and settings, its menu rows, business cooperation, version check. */
class MeTest : AppTest() {
    /**
     * Set by openMe; main and me read through it, so they only work after openMe has run.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    /**
     * A getter rather than a stored value, so each use looks up the fragment that is currently
     * tagged tab_4.
     */
    private val me get() = main.supportFragmentManager.findFragmentByTag("tab_4") as MeFragment
    private val sp get() = AppSPUtils.getInstance()

    /** Puts back the process-wide state the tests change. */
    @Before
    @After
    fun fresh() {
        // An empty CoinBean and CNY put the coin back to its starting state for the next test.
        Constants.seleceCoin = CoinBean()
        Constant.CURRENCY_TYPE = "CNY"
        Constant.TimeZone = "GMT+08:00"
        // Clears any mode the night mode test set, so the next test's activity is not recreated by
        // it.
        setDefaultNightMode(MODE_NIGHT_UNSPECIFIED)
    }

    private fun openMe() {
        controller = startMainScreen()
        // Tapping the Me tab adds or shows the tab_4 fragment that the view helpers read from.
        tap(main.findViewById(R.id.tv_tab_me))
    }

    private fun <T : View> view(id: Int): T = me.requireView().findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun string(id: Int) = main.getString(id)
    private fun iconRes(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId
    /**
     * Finds the backend user whose account is "demo"; first throws if a test has renamed it.
     */
    private fun demoUser() = backend.state().getAsJsonArray("users").map { it.asJsonObject }.first { it["account"].asString == "demo" }
    /**
     * Holds the backend's monitor while changing its state, the same lock that
     * pageRebuiltBeforeItsAnswersArriveShowsThemAgain holds to keep answers back.
     */
    private fun editBackend(change: () -> Unit) = synchronized(backend) { change() }
    /**
     * With a tag, looks up that fragment; without one, takes the last TipsFragmentDialog in the
     * manager. The cast fails if no such dialog is present.
     */
    private fun tipsDialog(fm: FragmentManager, tag: String? = null) =
        (if (tag != null) fm.findFragmentByTag(tag) else fm.fragments.last { it is TipsFragmentDialog }) as TipsFragmentDialog
    /**
     * The right button dismisses the dialog and then runs its onConfirm.
     */
    private fun confirm(dialog: TipsFragmentDialog) = tap(dialog.requireView().findViewById(R.id.tv_tips_right))
    private fun tipsText(dialog: TipsFragmentDialog) = dialog.requireView().findViewById<TextView>(R.id.tv_tips_content).text.toString()
    /**
     * Checks only the latest toast, so each wait passes once that exact text has been shown last.
     */
    private fun awaitToast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Gives the started screen's simple class name, or null when nothing was started.
     */
    private fun screenName(intent: Intent?) = intent?.component?.className?.substringAfterLast('.')

    private fun waitForStarted(): Intent {
        // Peeks first so that waiting does not consume the intent, then takes it, so later checks
        // only see newer starts.
        waitUntil("start") { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    private fun pickRow(activity: android.app.Activity, pos: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_select_list)
        // Scrolling and idling lay out the row so that findViewHolderForAdapterPosition finds a
        // holder; the !! fails if the row was never bound.
        rv.scrollToPosition(pos)
        shadowOf(Looper.getMainLooper()).idle()
        tap(rv.findViewHolderForAdapterPosition(pos)!!.itemView)
    }

    /** Each VIP progress bar as "progress label shown". */
    private fun progressBars() = listOf(Triple(R.id.progressBar, R.id.tv_progress, R.id.ll_progress), Triple(R.id.progressBar1, R.id.tv_progress1, R.id.ll_progress1),
        Triple(R.id.progressBar2, R.id.tv_progress2, R.id.ll_progress2)).map { (bar, label, row) -> "${view<ProgressBar>(bar).progress} ${text(label)} ${shown(row)}" }

    /**
     * Gathers password dialogs from both the activity and the home tab's child manager and drops
     * those being removed, so single() can prove that exactly one is open.
     */
    private fun passwordDialogs() = (main.supportFragmentManager.fragments + homeTab().childFragmentManager.fragments)
        .filterIsInstance<ModifyPasswordFragmentDialog>().filter { !it.isRemoving }

    private fun homeTab() = main.supportFragmentManager.findFragmentByTag("tab_0")!!

    /**
     * The new password is always "fresh123", typed twice, so only the old password decides whether
     * the change is accepted.
     */
    private fun changePassword(dialog: ModifyPasswordFragmentDialog, old: String) {
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.et_old_password).setText(old)
        view.findViewById<EditText>(R.id.et_new_password).setText("fresh123")
        view.findViewById<EditText>(R.id.et_confirm_password).setText("fresh123")
        tap(view.findViewById(R.id.tv_modify_submit))
    }

    private fun upLevelPopupText(): String {
        // The tap opens a PopupWindow, and the text is read from the latest popup the application
        // shows.
        tap(view(R.id.ll_up_level_tips))
        return shadowOf(main.application).latestPopupWindow.contentView.findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv).text.toString()
    }

    @Test fun loginSwitchesMeAndDrawerFrameAndLogoutClearsIt() {
        openMe()
        val home = homeTab().requireView()
        assertTrue(shown(R.id.tv_to_login))
        assertFalse(shown(R.id.ll_logined))
        editBackend { demoUser().addProperty("isAutoBask", "1") }
        login()
        assertTrue(sp.isLogin())
        assertEquals("demo", sp.getString("user_account"))
        assertTrue(shown(R.id.ll_logined) && shown(R.id.ll_logout))
        assertFalse(shown(R.id.tv_to_login))
        assertEquals(View.GONE, home.findViewById<View>(R.id.rl_no_login).visibility)
        // The invite code arrives with a later details answer, so the test waits until it has been
        // saved.
        waitUntil("details") { sp.getString("inviteCode") == "DM8K2Q" }
        settle() // a late user-info answer would save the user again after the logout
        assertEquals(R.drawable.icon_setting_close, iconRes(R.id.iv_auto_bask)) // the server's "1"
        assertEquals("1,000.00", text(R.id.tv_balance))
        assertTrue(shown(R.id.tv_zhanneix_tips))

        tap(view(R.id.ll_logout))
        confirm(tipsDialog(me.childFragmentManager))
        // tap idles the main looper, so the logout has finished by the time these checks run.
        assertFalse(sp.isLogin())
        assertEquals("", sp.getString("inviteCode"))
        assertTrue(shown(R.id.tv_to_login))
        assertFalse(shown(R.id.ll_logined) || shown(R.id.ll_logout))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rl_no_login).visibility)
        // nothing of the last user stays: as on a fresh start
        assertEquals("", text(R.id.tv_balance))
        // The unread badge must be hidden again after logout.
        assertFalse(shown(R.id.tv_zhanneix_tips))
        // The avatar falls back to the default ledong_icon drawable.
        assertEquals(R.drawable.ledong_icon, iconRes(R.id.iv_personal_info))
    }

    @Test fun loginRefusalsAndTheLoginPrompt() {
        // LoginActivity is started on its own, without MainActivity.
        val a = start(LoginActivity::class.java).get()
        // The first two refusals are checked locally against string resources; the third reaches
        // the backend and shows its message.
        for ((acc, pw, msg) in listOf(Triple("", "x", a.getString(R.string.core_input_account)),
            Triple("demo", "", a.getString(R.string.core_input_password)), Triple("demo", "bad", "Wrong account or password"))) {
            a.findViewById<EditText>(R.id.et_login_account).setText(acc)
            a.findViewById<EditText>(R.id.et_login_password).setText(pw)
            // Each refusal's toast has to come at least 1.5 s after the previous one, or it would
            // be dropped.
            allowToast()
            tap(a.findViewById(R.id.tv_login_submit))
            awaitToast(msg)
        }
        // The submit button is expected to be disabled while the request is out and to come back
        // enabled after the refusal.
        waitUntil("enabled") { a.findViewById<View>(R.id.tv_login_submit).isEnabled }
        assertFalse(a.isFinishing || sp.isLogin())

        openMe()
        // While logged out, this row shows the login_tips prompt on the activity's manager instead
        // of opening anything.
        tap(view(R.id.ll_vip_no_login))
        val prompt = tipsDialog(main.supportFragmentManager, "login_tips")
        assertEquals(string(R.string.core_login_first), tipsText(prompt))
        confirm(prompt)
        assertEquals("LoginActivity", screenName(shadowOf(main).nextStartedActivity))
    }

    @Test fun mePageShowsUserDataBadgeBalanceAndVip() {
        editBackend {
            val messages = backend.state().getAsJsonArray("messages")
            // Adds 97 messages, with ids m4 to m100, so the unread count goes past 99 and the
            // badge shows 99+.
            for (i in 4..100) messages.add(JsonObject().apply { addProperty("id", "m$i") })
        }
        login()
        openMe()
        // Waits for all four values together because they come from separate answers.
        waitUntil("data") { text(R.id.tv_zhanneix_tips) == "99+" && text(R.id.tv_vip_level) == "VIP2" && text(R.id.tv_balance) == "1,000.00" && text(R.id.tv_name).isNotEmpty() }
        assertEquals("Demo Player", text(R.id.tv_name))
        assertEquals("ID:DM8K2Q", text(R.id.tv_add_game_day))
        // Reads the Glide request stored in the avatar's view tag and compares it with a fresh
        // request for avatar_2; isEquivalentTo compares the model and the options, not the pixels.
        val avatar = view<ImageView>(R.id.iv_personal_info).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
        val avatar2 = Glide.with(main).load(R.drawable.avatar_2).into(ImageView(main)).request!!
        assertTrue(avatar.isEquivalentTo(avatar2)) // avatar 2 -> img_array[1]
        // Tapping the ID row copies the invite code to the clipboard.
        tap(view(R.id.ll_id))
        assertEquals("DM8K2Q", (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        // The eye toggles between the masked balance and the real one, and swaps its icon each
        // time.
        tap(view(R.id.iv_eye))
        assertEquals("******", text(R.id.tv_balance))
        assertEquals(R.drawable.icon_me_eye2, iconRes(R.id.iv_eye))
        tap(view(R.id.iv_eye))
        assertEquals("1,000.00", text(R.id.tv_balance))
        assertEquals(R.drawable.icon_me_eye1, iconRes(R.id.iv_eye))

        // bet 1500/6000, month bet 300/1000, deposit 800/2000 of the next level
        assertEquals(listOf("25 25% true", "30 30% true", "40 40% true"), progressBars())
        // The date comes from the backend's VIP answer and is appended after the localized label.
        assertEquals(string(R.string.up_level_time) + ":2024-07-01", text(R.id.tv_bet_amount_right))
        assertEquals(string(R.string.suspend_level_tips), upLevelPopupText())

        // An empty messages array together with pause and resume makes the page fetch the unread
        // count again, and a count of zero hides the badge.
        editBackend { backend.state().add("messages", JsonArray()) }
        controller.pause().resume()
        waitUntil("badge hidden") { !shown(R.id.tv_zhanneix_tips) }
    }

    /**
     * Covers answers that land while the fragment's view is gone: they must still show once the
     * view is rebuilt.
     */
    @Test fun pageRebuiltBeforeItsAnswersArriveShowsThemAgain() {
        login()
        openMe()
        val fm = main.supportFragmentManager
        // While the lock is held the backend cannot answer, so the requests started by the login
        // event are still pending when the view is torn down.
        synchronized(backend) { // the VIP, user, unread and balance answers come after the view is gone
            EventBus.getDefault().post(LoginEventMessage())
            fm.beginTransaction().detach(me).commitNow()
        }
        // Lets the held answers arrive while the fragment is still detached.
        settle()
        // Reattaching rebuilds the view, which must show the data from those answers.
        fm.beginTransaction().attach(me).commitNow()
        waitUntil("data") { text(R.id.tv_vip_level) == "VIP2" && text(R.id.tv_name) == "Demo Player" && text(R.id.tv_balance) == "1,000.00" }
    }

    @Test fun progressClampingAndForcedPasswordAndBindPhone() {
        login("newpw", "newpw123")
        openMe()
        waitUntil("vip") { text(R.id.tv_vip_level) == "VIP4" }
        settle()
        // the home tab and the Me page both ask for it: one shows
        val dialog = passwordDialogs().single()
        changePassword(dialog, "wrong")
        awaitToast("The current password is wrong")
        // A wrong old password leaves the dialog open.
        assertTrue(dialog.isAdded)
        changePassword(dialog, "newpw123")
        waitUntil("password changed") { !dialog.isAdded }
        // Index 2 of the backend's users is the account logged in above; the accepted change must
        // clear its isUpdatePW flag.
        assertFalse(backend.state().getAsJsonArray("users")[2].asJsonObject["isUpdatePW"].asBoolean)
        // top level: 60000/50000 and 30000/20000 clamp to 100 with hidden labels; 9000/10000 kept
        assertEquals(listOf("100 100% false", "90 90% true", "100 100% false"), progressBars())
        // At the top level the popup shows the up_level_tips_me text instead of the suspend text.
        assertEquals(string(R.string.up_level_tips_me), upLevelPopupText())

        // Logging in again while the Me page is open sends a login event, and the page reloads for
        // the new user.
        login("nobind", "nobind123") // the login event refreshes the open Me page
        val bind = waitForStarted()
        assertEquals("BindOrVerifyPhoneActivity", screenName(bind))
        // The started bind screen receives isForceBind set to true.
        assertTrue(bind.getBooleanExtra("isForceBind", false))
        waitUntil("vip1") { text(R.id.tv_vip_level) == "VIP1" }
        // 0/1000 and 0/500 clamp to 0, 0/0 (NaN) too, all labels hidden
        assertEquals(listOf("0 0% false", "0 0% false", "0 0% false"), progressBars())
        // Building the bind screen from that intent checks that the forced flag shows the force
        // bind tips.
        val screen = Robolectric.buildActivity(BindOrVerifyPhoneActivity::class.java, bind).setup().get()
        assertEquals(string(R.string.core_force_bind_tips), screen.findViewById<TextView>(R.id.tv_plain_content).text.toString())
    }

    @Test fun nightModesTimeZoneLanguageAndVersion() {
        openMe()
        // Shows the installed version, which the update check below compares with the backend's
        // 1.1.0.
        assertEquals("V1.0.0", text(R.id.tv_version))
        // Each entry taps one mode button and expects the stored code and the AppCompat default
        // mode: night is "2" and YES, day is "1" and NO, auto is "3" and FOLLOW_SYSTEM.
        for ((id, code, mode) in listOf(Triple(R.id.tv_at_night, "2", MODE_NIGHT_YES),
            Triple(R.id.tv_daytime, "1", MODE_NIGHT_NO), Triple(R.id.tv_auto, "3", MODE_NIGHT_FOLLOW_SYSTEM))) {
            tap(view(id))
            assertEquals(code, SPUtils.getInstance().getString("nightMode"))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
            assertEquals(main.getColor(R.color.white), view<TextView>(id).currentTextColor) // the recreated page highlights it
        }

        assertEquals("GMT+08:00", text(R.id.tv_time_zone)) // a fresh install shows the default
        tap(view(R.id.ll_time_zone))
        // Builds the time zone screen from the intent that the tap started.
        val zones = Robolectric.buildActivity(SettingTimeZoneActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Row 21 is expected to be Tokyo, which the next checks confirm as the saved name and
        // GMT+09:00.
        pickRow(zones, 21)
        assertTrue(zones.isFinishing)
        assertEquals("Tokyo", sp.getString("TIME_ZONE"))
        assertEquals("GMT+09:00", Constant.TimeZone)
        assertEquals("GMT+09:00", text(R.id.tv_time_zone))

        // Picking a language changes the default Locale, so the old one is saved and the finally
        // block restores it together with Constant.LANGUAGE even when a check fails.
        val locale = Locale.getDefault()
        try {
            assertEquals("English", text(R.id.tv_language))
            tap(view(R.id.ll_language))
            // Row 0 is expected to be Simplified Chinese, which the label check below shows.
            pickRow(Robolectric.buildActivity(SelectLanguageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get(), 0)
            assertEquals("简体中文", text(R.id.tv_language))
        } finally {
            Constant.LANGUAGE = "en"
            Locale.setDefault(locale)
        }
    }

    @Test fun vibrationAutoRebateExpanderAndCleanCache() {
        login()
        openMe()
        tap(view(R.id.iv_vibration))
        // Vibration counts as on by default, so the first tap turns it off.
        assertFalse(sp.getBoolean("vibration", true))
        assertEquals(R.drawable.icon_setting_close, iconRes(R.id.iv_vibration))
        tap(view(R.id.iv_vibration))
        assertTrue(sp.getBoolean("vibration"))
        assertEquals(R.drawable.icon_setting_open, iconRes(R.id.iv_vibration))
        // Turning vibration back on also makes the device vibrate.
        assertTrue(shadowOf(main.getSystemService(Vibrator::class.java)).isVibrating)

        settle() // a late user-info answer would restore the old flag
        // The demo user's server value "2" shows the open icon.
        assertEquals(R.drawable.icon_setting_open, iconRes(R.id.iv_auto_bask)) // "2"
        tap(view(R.id.iv_auto_bask))
        // The new value "1" is saved only after the backend accepts it.
        waitUntil("accepted") { sp.getString("isAutoBask") == "1" }
        assertEquals(R.drawable.icon_setting_close, iconRes(R.id.iv_auto_bask))
        assertEquals("1", demoUser()["isAutoBask"].asString)
        // Renaming the account makes the backend refuse the session, so the next toggle has to
        // fail.
        editBackend { demoUser().addProperty("account", "gone") } // the backend now refuses this login
        allowToast()
        tap(view(R.id.iv_auto_bask))
        awaitToast("Please log in first")
        // On failure both the saved flag and the icon stay at "1".
        assertEquals("1", sp.getString("isAutoBask"))
        assertEquals(R.drawable.icon_setting_close, iconRes(R.id.iv_auto_bask))

        // Describes the expander as its extra rows' visibility, the arrow's rotation and the
        // label.
        fun loadMoreState() = Triple(shown(R.id.ll_more), view<View>(R.id.iv_load_more).rotation, text(R.id.tv_load_more))
        val closed = Triple(false, 0f, string(R.string.game_type_load_more))
        assertEquals(closed, loadMoreState())
        tap(view(R.id.ll_load))
        // Opening it shows the rows, turns the arrow by 180 degrees and swaps the label to
        // retract.
        assertEquals(Triple(true, 180f, string(R.string.game_type_load_retract)), loadMoreState())
        tap(view(R.id.ll_load))
        assertEquals(closed, loadMoreState())

        // Glide's singleton outlives a test: bind it to this one's cache dir
        Glide.tearDown()
        // Glide.get rebuilds the singleton against this test's application, so its photo cache
        // directory is the one the clean-cache action clears.
        Glide.get(main)
        // A file written into Glide's disk cache must be deleted by the clean-cache action.
        val cached = File(Glide.getPhotoCacheDir(main), "x.0").apply { writeText("img") }
        tap(view(R.id.ll_clean_cache))
        confirm(tipsDialog(me.childFragmentManager))
        // Polls for the deletion because it can finish after the tap returns.
        waitUntil("disk cache cleared") { !cached.exists() }
    }

    @Test fun menuRowsOpenScreensAndGatedRowsPromptLogin() {
        openMe()
        // These rows must open their screens without a login.
        val free = mapOf(R.id.inner_message to "MessageCenterActivity", R.id.iv_customer_service to "CustomerServiceActivity",
            R.id.ll_helper_center to "CustomerServiceActivity", R.id.ll_match_result to "MatchResultActivity",
            R.id.ll_match_setting to "MatchSettingActivity", R.id.ll_language to "SelectLanguageActivity",
            R.id.ll_sponsor to "SponsorActivity", R.id.ll_time_zone to "SettingTimeZoneActivity",
            R.id.tv_to_login to "LoginActivity", R.id.tv_register to "RegisterActivity")
        val gated = mapOf(R.id.iv_personal_info to "PersonalInfoActivity", R.id.ll_report to "ReportFormActivity",
            R.id.ll_transaction_records to "TransactionsRecordActivity", R.id.ll_deposit_withdrawals to "DepositWithdrawalsActivity",
            R.id.rl_invite_friends to "InviteFriendsActivity", R.id.ll_recharge to "RechargeListActivity",
            R.id.ll_withdrawal to "WithdrawalListActivity", R.id.ll_rebate to "SelfHelpRebateActivity",
            R.id.ll_exchange to "ExchangeActivity", R.id.ll_safe_setting_layout to "SafeCenterActivity",
            R.id.tv_vip_details to "VipActivity", R.id.ll_order_record to "FBBetOrderActivity", R.id.ll_bind_car to "AccountManageActivity")
        for ((id, screen) in free) {
            tap(view(id))
            assertEquals(screen, screenName(shadowOf(main).nextStartedActivity))
        }
        // Each gated row, plus the three extra rows, must show the login_tips prompt; it is
        // dismissed so the next tap can open a new one, and assertNull checks that no screen was
        // started.
        for (id in gated.keys + R.id.ll_bussiness_cooperation + R.id.iv_auto_bask + R.id.ll_vip_no_login) {
            tap(view(id))
            tipsDialog(main.supportFragmentManager, "login_tips").dismiss()
            assertNull(shadowOf(main).nextStartedActivity)
        }
        login()
        // After login, the same gated rows open their screens.
        for ((id, screen) in gated) {
            tap(view(id))
            assertEquals(screen, screenName(shadowOf(main).nextStartedActivity))
        }
    }

    @Test fun businessCooperationRoutesByStatus() {
        login()
        openMe()
        val coop = demoUser().getAsJsonObject("cooperate")
        var reject: Intent? = null
        // Each entry pairs isCooperate and cooperateStatus with a screen: "1" with "0" or "4" goes
        // to the apply screen, "1"/"1" to agency apply, "1"/"3" to reject, and "0"/"1" to agency
        // home.
        for ((c, s, screen) in listOf(Triple("1", "0", "ApplyCooperationActivity"), Triple("1", "4", "ApplyCooperationActivity"),
            Triple("1", "1", "BusinessAgencyApplyActivity"), Triple("1", "3", "BusinessAgencyRejectActivity"),
            Triple("0", "1", "BusinessAgencyHomeActivity"))) {
            editBackend {
                coop.addProperty("isCooperate", c)
                coop.addProperty("cooperateStatus", s)
            }
            // Each tap asks the backend again, so the changed status decides the route.
            tap(view(R.id.ll_bussiness_cooperation))
            val intent = waitForStarted()
            assertEquals(screen, screenName(intent))
            // Keeps the reject screen's intent so its content can be checked after the loop.
            if (s == "3") reject = intent
        }
        val content = Robolectric.buildActivity(BusinessAgencyRejectActivity::class.java, reject).setup().get()
            .findViewById<TextView>(R.id.tv_plain_content).text.toString()
        // The reject screen's text must contain every contact from the backend.
        for (contact in listOf("biz@example.com", "800800", "ld.business", "@ld_business", "+85260000000")) assertTrue(contact, contact in content)
    }

    @Test fun versionCheckShowsUpdateDialogOrLatestToast() {
        openMe()
        // The backend offers 1.1.0 against the installed V1.0.0, so the update dialog opens under
        // the tag check_version.
        tap(view(R.id.ll_updata))
        waitUntil("update dialog") { me.childFragmentManager.findFragmentByTag("check_version") != null }
        val dialog = tipsDialog(me.childFragmentManager, "check_version")
        assertTrue(tipsText(dialog).startsWith(string(R.string.core_new_version) + " 1.1.0"))
        confirm(dialog)
        // Confirming opens the download URL, which is the backend's base URL plus
        // download/app.apk.
        assertEquals(backend.baseUrl() + "download/app.apk", shadowOf(main).nextStartedActivity.dataString)

        // With the backend's versionCode lowered to 1, the check reports that the app is already
        // up to date.
        editBackend { backend.state().getAsJsonObject("version").addProperty("versionCode", 1) }
        allowToast()
        tap(view(R.id.ll_updata))
        awaitToast(string(R.string.core_already_latest))
        // The up-to-date case shows only the toast and no dialog.
        assertNull(me.childFragmentManager.findFragmentByTag("check_version"))
    }
}
