package com.ld.sport.misc

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate.*
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.eventbus.RefreshBlanceEventMessage
import com.ld.sport.ui.main.*
import com.ld.sport.ui.me.personalinformation.MessageCenterActivity
import com.ld.sport.ui.me.rebate.SelfHelpRebateActivity
import com.ld.sport.ui.me.vip.*
import com.ld.sport.ui.preferential.*
import com.ld.sport.ui.webview.MessageWebViewActivity
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import razerdp.basepopup.BasePopupUnsafe

/** J22 red envelope, J23 self-help rebate, J24 VIP levels and rules, J25 message centre and page. */
class JobsTest : AppTest() {
    private var refreshed = 0
    @Subscribe fun on(e: RefreshBlanceEventMessage) { refreshed++ }

    private fun rows(a: android.app.Activity, n: Int) =
        a.findViewById<RecyclerView>(R.id.me_rv).also { rv -> waitUntil("$n rows") { rv.adapter!!.itemCount == n && rv.childCount > 0 } }

    /** Sets the night mode as App does at start, before any screen exists (no live screen is recreated). */
    private fun nightMode(m: Int) = AppCompatDelegate::class.java.getDeclaredField("sDefaultNightMode").run { isAccessible = true; setInt(null, m) }

    private fun user() = backend.state().getAsJsonArray("users")[0].asJsonObject

    @Test
    fun redEnvelopeFromHomeReceivesOnceThenRefusedAndListsRecord() {
        login()
        val main = startMain()
        val home = (main.supportFragmentManager.findFragmentByTag("tab_0") as HomeFragment).requireView()
        tap(home.findViewById(R.id.tv_red))
        val red = buildActivity(RedPreferentialActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val badge = home.findViewById<TextView>(R.id.tv_red_text)
        waitUntil("badge") { badge.visibility == View.VISIBLE }
        assertEquals(listOf("2", "2"), listOf(Constants.redCut, "${badge.text}"))
        EventBus.getDefault().register(this)
        tap(red.findViewById(R.id.me_tv_action))
        val u = BasePopupUnsafe.INSTANCE
        val get = u.javaClass.methods.first { it.name == "getPopupFromWindowManagerProxy" }
        @Suppress("UNCHECKED_CAST") // WindowManagerProxy is package-private
        val popup = { (u.popupQueueMap!!.values as Collection<List<Any>>).flatten().map { get(u, it) }.filterIsInstance<ReceivedRedPreferentialPopupwindow>().firstOrNull { it.isShowing && it.mContext == red } }
        waitUntil("popup") { popup() != null }
        EventBus.getDefault().unregister(this)
        assertEquals(listOf("18.88", "Sport"), texts(popup()!!.contentView))
        assertEquals(1, refreshed)
        assertEquals("1018.88", user()["balances"].asJsonObject["CNY"].asString)
        assertEquals(listOf("Red envelope Sport", "+18.88"), texts(rows(red, 1).getChildAt(0)).slice(listOf(0, 2)))
        tap(red.findViewById(R.id.me_tv_action))
        waitUntil("refusal") { red.supportFragmentManager.fragments.any { it is ReceiveRedFailDialog && it.isResumed } }
        val fail = red.supportFragmentManager.fragments.single { it is ReceiveRedFailDialog }
        assertEquals(listOf("You have already received this red envelope"), texts(fail.requireView()))
    }

    @Test
    fun rebateClaimPaysTheVenueAndRefreshesTheList() {
        login()
        val rv = rows(start(SelfHelpRebateActivity::class.java).get(), 3)
        val row = { i: Int -> texts(rv.getChildAt(i)) }
        assertEquals(listOf("Sports", "Claim", "5,000.00", "0.5%", "25.00", "1,200.00"), row(0))
        assertEquals("Not reached", row(1)[1])
        tap(rv.getChildAt(0).findViewById(R.id.tv_login))
        waitUntil("refresh") { row(0)[1] == "Not reached" }
        assertEquals(listOf("0.00", "6,200.00"), row(0).takeLast(2))
        assertEquals("1025.00", user()["balances"].asJsonObject["CNY"].asString)
    }

    @Test
    fun vipPagesEachLevelAtTheMembersDropsZeroRewardsAndListsRules() {
        login()
        val vip = start(VipActivity::class.java)
        assertEquals(listOf("1", "Upgrade", "Reach both the bet and the deposit total of a level to upgrade to it."), texts(rows(vip.get(), 3).getChildAt(0)))
        val vp = vip.get().findViewById<ViewPager2>(R.id.me_vp)
        val ids = listOf(R.id.tv_vip, R.id.tv_pro_amount, R.id.tv_month_amount, R.id.tv_week_amount, R.id.tv_sign_amount)
        val page = { vip.get().supportFragmentManager.fragments.filterIsInstance<VipLevelFragment>().singleOrNull { it.isResumed }?.view
            ?.let { v -> ids.map { v.findViewById<TextView>(it)?.text?.toString() } } }
        waitUntil("pages") { page() != null }
        assertEquals(listOf(4, 1), listOf(vp.adapter!!.itemCount, vp.currentItem))
        assertEquals(listOf("VIP2", "18", "8", "3", "2"), page())
        vp.setCurrentItem(0, false)
        waitUntil("VIP1") { page()?.get(0) == "VIP1" }
        assertEquals(listOf("VIP1", null, null, null, "1"), page())
        vip.recreate()
        waitUntil("pages after recreation") { page()?.get(0) == "VIP2" }
    }

    @Test
    fun messageOpensItsPageWithFullWidthImagesInDayAndNightColours() {
        login()
        (backend.state().getAsJsonArray("messages")[0] as JsonObject).addProperty("content", "<p>Hi</p><img src=\"a.png\">")
        val list = start(MessageCenterActivity::class.java).get()
        val rv = rows(list, 3)
        assertEquals(listOf("Welcome", "Welcome to the club\n2024-06-01 10:00:00"), texts(rv.getChildAt(0)))
        tap(rv.getChildAt(0))
        val intent = shadowOf(list).nextStartedActivity
        val body = "<body><p>Hi</p><img height=\"auto;\"; width=\"100%\" src=\"a.png\"></body>"
        try {
            for ((mode, colours) in listOf(MODE_NIGHT_NO to "333333;background-color:ffffff", MODE_NIGHT_YES to "919191;background-color:292929")) {
                nightMode(mode)
                val page = buildActivity(MessageWebViewActivity::class.java, intent).setup().get()
                assertEquals("Welcome", page.findViewById<TextView>(R.id.tv_base_title).text)
                val web = page.findViewById<WebView>(R.id.webview).view as android.webkit.WebView
                assertEquals("<html><head><style>body{color:$colours;}</style></head>$body</html>", shadowOf(web).lastLoadData.data)
            }
        } finally { nightMode(MODE_NIGHT_UNSPECIFIED) }
    }
}
