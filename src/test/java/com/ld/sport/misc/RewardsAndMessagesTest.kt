/*
 * Robolectric tests of the reward and message screens against the test backend: receiving a red
 * envelope once from home, claiming a self-help rebate, the VIP level pages and rules, and a
 * message's web page in night and day modes. Each test logs in, starts a screen, waits for its
 * rows, acts, then checks both the shown texts and the backend's state json, such as the first
 * user's balances. The test object subscribes to RefreshBlanceEventMessage only around the
 * envelope receive, so refreshed counts just that tap's refreshes.
 */
package com.ld.sport.misc

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.eventbus.RefreshBlanceEventMessage
import com.ld.sport.ui.main.HomeFragment
import com.ld.sport.ui.main.ReceiveRedFailDialog
import com.ld.sport.ui.me.personalinformation.MessageCenterActivity
import com.ld.sport.ui.me.rebate.SelfHelpRebateActivity
import com.ld.sport.ui.me.vip.VipActivity
import com.ld.sport.ui.me.vip.VipLevelFragment
import com.ld.sport.ui.preferential.RedPreferentialActivity
import com.ld.sport.ui.webview.MessageWebViewActivity
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf

/** Red envelope, self-help rebate, VIP levels and rules, message centre and page. */
class RewardsAndMessagesTest : AppTest() {
    /**
     * Counts balance refresh events while this object is registered on EventBus.
     */
    private var refreshed = 0

    @Subscribe
    fun countRefresh(e: RefreshBlanceEventMessage) {
        refreshed++
    }

    /** The screen's list once it holds [count] rows, laid out. */
    private fun waitForRows(activity: android.app.Activity, count: Int): RecyclerView {
        val rv = activity.findViewById<RecyclerView>(R.id.me_rv)
        // Waits over frames until the adapter holds exactly count items and at least one row is
        // laid out.
        waitOverFrames("$count rows") { rv.adapter!!.itemCount == count && rv.childCount > 0 }
        return rv
    }

    /**
     * The first user in the backend's state; its balances map each currency to a string amount.
     */
    private fun demoUser() = backend.state().getAsJsonArray("users")[0].asJsonObject

    /** The texts of the VIP page on screen, null while none is. */
    private fun shownVipPage(vip: VipActivity): List<String?>? {
        val ids = listOf(R.id.tv_vip, R.id.tv_pro_amount, R.id.tv_month_amount, R.id.tv_week_amount, R.id.tv_sign_amount, R.id.tv_week_gift_tips, R.id.tv_month_gift_tips)
        // Only the resumed VipLevelFragment is the page on screen; singleOrNull gives null unless
        // exactly one is resumed.
        val page = vip.supportFragmentManager.fragments.filterIsInstance<VipLevelFragment>().singleOrNull { it.isResumed }?.view
        // A TextView missing from the page gives a null entry, which is how a dropped zero reward
        // shows.
        return page?.let { view -> ids.map { view.findViewById<TextView>(it)?.text?.toString() } }
    }

    @Test
    fun redEnvelopeFromHomeReceivesOnceThenRefusedAndListsRecord() {
        login()
        val main = startMain()
        val home = (main.supportFragmentManager.findFragmentByTag("tab_0") as HomeFragment).requireView()
        tap(home.findViewById(R.id.tv_red))
        // Builds the RedPreferentialActivity that the tap on the home view started, from the
        // intent main recorded.
        val redScreen = buildActivity(RedPreferentialActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val red = redScreen.get()
        val badge = home.findViewById<TextView>(R.id.tv_red_text)
        waitUntil("badge") { badge.visibility == View.VISIBLE }
        // The home badge and Constants.redCut both show "2" envelopes.
        assertEquals(listOf("2", "2"), listOf(Constants.redCut, "${badge.text}"))
        settle() // the screen's first answers are in: none of them lands after the receive's
        // Registered only after settle, so the single expected refresh comes from the receive tap
        // alone.
        EventBus.getDefault().register(this)
        tap(red.findViewById(R.id.me_tv_action))
        waitUntil("popup") { shadowOf(red.application).latestPopupWindow?.isShowing == true }
        EventBus.getDefault().unregister(this)
        // The success popup shows the amount 18.88 and the game name.
        assertEquals(listOf("18.88", "Sport"), texts(shadowOf(red.application).latestPopupWindow.contentView))
        assertEquals(1, refreshed)
        // The backend's CNY balance grows from 1000 by 18.88 to "1018.88".
        assertEquals("1018.88", demoUser()["balances"].asJsonObject["CNY"].asString)
        // Columns 0 and 2 of the first record row: title with game name, and the signed amount.
        assertEquals(listOf("Red envelope Sport", "+18.88"), texts(waitForRows(red, 1).getChildAt(0)).slice(listOf(0, 2)))
        waitUntil("badge hidden") { badge.visibility == View.GONE } // the envelope is taken
        // A second receive of the same envelope is refused with ReceiveRedFailDialog.
        tap(red.findViewById(R.id.me_tv_action))
        waitUntil("refusal") { red.supportFragmentManager.fragments.any { it is ReceiveRedFailDialog && it.isResumed } }
        val fail = red.supportFragmentManager.fragments.single { it is ReceiveRedFailDialog }
        assertEquals(listOf("You have already received this red envelope"), texts(fail.requireView()))
        redScreen.recreate() // turned while the refusal shows: it comes back with its text
        val back = redScreen.get().supportFragmentManager.fragments.single { it is ReceiveRedFailDialog }
        assertEquals(listOf("You have already received this red envelope"), texts(back.requireView()))
    }

    @Test
    fun rebateClaimPaysTheVenueAndRefreshesTheList() {
        login()
        // Three rebate rows, one per venue.
        val rv = waitForRows(start(SelfHelpRebateActivity::class.java).get(), 3)
        val rowTexts = { i: Int -> texts(rv.getChildAt(i)) }
        // First row: venue, action, bet 5,000.00 at 0.5% giving 25.00 (5000 × 0.005), then
        // 1,200.00.
        assertEquals(listOf("Sports", "Claim", "5,000.00", "0.5%", "25.00", "1,200.00"), rowTexts(0))
        assertEquals("Not reached", rowTexts(1)[1])
        // The "Not reached" row's faded background is its own: the claim button keeps the full colour.
        assertEquals(0xFFCB222F.toInt(), (rv.getChildAt(0).findViewById<View>(R.id.tv_login).background as GradientDrawable).color!!.defaultColor)
        tap(rv.getChildAt(0).findViewById(R.id.tv_login))
        // After the claim, the list reloads and the row's action turns to "Not reached".
        waitUntil("refresh") { rowTexts(0)[1] == "Not reached" }
        // The rebate drops to 0.00 and the last column grows by 5,000, from 1,200.00 to 6,200.00.
        assertEquals(listOf("0.00", "6,200.00"), rowTexts(0).takeLast(2))
        // The claimed 25 is paid into the backend balance: 1000 + 25 = "1025.00".
        assertEquals("1025.00", demoUser()["balances"].asJsonObject["CNY"].asString)
    }

    @Test
    fun vipPagesEachLevelAtTheMembersDropsZeroRewardsAndListsRules() {
        login()
        val vip = start(VipActivity::class.java)
        // The first rules row gives the level, the action and the rule text.
        assertEquals(listOf("1", "Upgrade", "Reach both the bet and the deposit total of a level to upgrade to it."), texts(waitForRows(vip.get(), 3).getChildAt(0)))
        val vp = vip.get().findViewById<ViewPager2>(R.id.me_vp)
        waitUntil("pages") { shownVipPage(vip.get()) != null }
        // Four level pages, and the pager opens on index 1, which is the member's own level, VIP2.
        assertEquals(listOf(4, 1), listOf(vp.adapter!!.itemCount, vp.currentItem))
        val payDays = listOf("Weekly gift cash is paid every Monday", "Monthly gift cash is paid on day 15")
        // VIP2's four amounts, then the weekly and monthly pay-day tips.
        assertEquals(listOf("VIP2", "18", "8", "3", "2") + payDays, shownVipPage(vip.get()))
        vp.setCurrentItem(0, false)
        waitUntil("VIP1") { shownVipPage(vip.get())?.get(0) == "VIP1" }
        // VIP1 has no pro, month or week amount: those views are absent and read null, while its
        // sign amount is "1".
        assertEquals(listOf("VIP1", null, null, null, "1") + payDays, shownVipPage(vip.get()))
        vip.recreate()
        // After recreation, the pager returns to the member's level page.
        waitUntil("pages after recreation") { shownVipPage(vip.get())?.get(0) == "VIP2" }
    }

    @Test
    fun messageOpensItsPageWithFullWidthImagesInDayAndNightColours() {
        login()
        (backend.state().getAsJsonArray("messages")[0] as JsonObject).addProperty("content", "<p>Hi</p><img src=\"a.png\">")
        val list = start(MessageCenterActivity::class.java).get()
        val rv = waitForRows(list, 3)
        // The second text holds the content line and the time, joined by a newline.
        assertEquals(listOf("Welcome", "Welcome to the club\n2024-06-01 10:00:00"), texts(rv.getChildAt(0)))
        tap(rv.getChildAt(0))
        // The same intent is used to build the message page once per mode.
        val intent = shadowOf(list).nextStartedActivity
        // The img gains height and width attributes before src, in exactly the form the page
        // writes them.
        val body = "<body><p>Hi</p><img height=\"auto;\"; width=\"100%\" src=\"a.png\"></body>"
        try {
            // Night first: the mode last applied stays in the app's resources for the next test.
            for ((mode, colours) in listOf(MODE_NIGHT_YES to "919191;background-color:292929", MODE_NIGHT_NO to "333333;background-color:ffffff")) {
                AppCompatDelegate.setDefaultNightMode(mode)
                val page = buildActivity(MessageWebViewActivity::class.java, intent).setup().get()
                assertEquals("Welcome", page.findViewById<TextView>(R.id.tv_base_title).text)
                // The wrapped view is a platform WebView here, whose shadow records the last data
                // loaded.
                val web = page.findViewById<WebView>(R.id.webview).view as android.webkit.WebView
                // The body colour and background follow the night mode.
                assertEquals("<html><head><style>body{color:$colours;}</style></head>$body</html>", shadowOf(web).lastLoadData.data)
            }
        } finally {
            // Puts the default night mode back even if an assertion failed.
            AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_UNSPECIFIED)
        }
    }
}
